/*
 * Checks that Register.loadForChild returns only one child's rows and that RegisterLookup finds a
 * row by event id. EventStore.saveEvents creates rows for two children, and the test then looks up
 * rows for one of them.
 */
package com.bratador.cubs.engine;

import android.content.Context;
import android.util.SparseArray;

import com.bratador.cubs.Host;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.bratador.cubs.engine.AbstractEventTest.event;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void storedRowsOfOneChildAreLoadedAndFoundByEventId() {
        Host.startProvider();
        Context context = RuntimeEnvironment.getApplication();
        // With no rows stored for the child, the load gives null rather than an empty register.
        assertNull(Register.loadForChild(5, 4, context));
        // A null register is accepted and simply reports no match.
        assertFalse(RegisterLookup.lookup(1, null).matched);

        DateTime late = DateTime.now().withTimeAtStartOfDay().minusDays(1);
        SparseArray<ConciseEvent> events = new SparseArray<>();
        events.put(0, event(late, false));
        // The same event is saved for child 6 first, so a count of one for child 5 shows that
        // other children's rows are left out.
        EventStore.saveEvents(true, events, 6, context);
        ConciseEvent saved = (ConciseEvent) EventStore.saveEvents(true, events, 5, context).get(0);

        Register register = Register.loadForChild(5, 4, context);
        assertEquals(1, register.size());
        RegisterLookup found = RegisterLookup.lookup(1, register);
        assertTrue(found.matched);
        // The lookup's time equals the saved event's timestamp.
        assertEquals(saved.getTimestamp(), found.timeMillis);
        // The event was overdue, so its stored date is its due date.
        assertEquals(late, found.date);
        RegisterLookup missing = RegisterLookup.lookup(2, register);
        // An id with no row gives -1, no date and no match.
        assertEquals(-1, missing.timeMillis);
        assertFalse(missing.matched);
        assertNull(missing.date);
    }
}
