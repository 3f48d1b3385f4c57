/*
 * Checks EventStore.saveEvents against the register: marking events done records a completion date
 * chosen by each event's status, and unmarking removes the stored row. Events are keyed by
 * position in a SparseArray and saved for child 7, and Register.loadForChild then reads back what
 * was written.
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
public class EventStoreTest {
    @Test
    public void vaccinateDatesEachStatusAndUndoDeletesTheRow() {
        Host.startProvider();
        Context context = RuntimeEnvironment.getApplication();
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        SparseArray<ConciseEvent> events = new SparseArray<>();
        events.put(0, event(today.plusDays(1), false));  // status 0
        events.put(1, event(today, false));              // status 1
        events.put(2, event(today.minusDays(9), true));  // status 2
        events.put(5, event(today.minusDays(1), false)); // status 3

        DateTime before = DateTime.now();
        // The event that is not yet due (status 0) and the one already completed (status 2) are
        // handed back as the very same objects.
        SparseArray<ConciseEvent> saved = EventStore.saveEvents(true, events, 7, context);
        assertSame(events.get(0), saved.get(0));
        assertSame(events.get(2), saved.get(2));
        // An event due today is dated with the current time, which must lie between the moment
        // before the save and now.
        DateTime now = saved.get(1).getCompletedDate();
        assertTrue(saved.get(1).isCompleted() && !now.isBefore(before) && !now.isAfterNow());
        // An overdue event is dated on its due date, not on today.
        assertEquals(today.minusDays(1), saved.get(5).getCompletedDate());
        Register rows = Register.loadForChild(7, 4, context);
        // Two rows, one for each event whose completion was recorded.
        assertEquals(2, rows.size());
        assertEquals(now, rows.get(0).date);
        assertEquals(today.minusDays(1), rows.get(1).date);

        events.clear();
        events.put(1, saved.get(1));
        // Passing false undoes completion: the event comes back unmarked, with timestamp -1 and no
        // date.
        ConciseEvent undone = (ConciseEvent) EventStore.saveEvents(false, events, 7, context).get(1);
        assertFalse(undone.isCompleted());
        assertEquals(-1, undone.getTimestamp());
        assertNull(undone.getCompletedDate());
        // Only the undone event's row is removed; the overdue event's row stays.
        assertEquals(today.minusDays(1), Register.loadForChild(7, 4, context).get(0).date);
        assertEquals(1, Register.loadForChild(7, 4, context).size());
    }
}
