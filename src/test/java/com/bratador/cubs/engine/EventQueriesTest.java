package com.bratador.cubs.engine;

import android.content.Context;

import com.bratador.cubs.Host;

import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventQueriesTest {
    @Test
    public void toPeriodSplitsFractionsPerUnitAndRejectsOtherUnits() {
        assertEquals(Period.parse("P1Y6M"), EventQueries.toPeriod(1.5f, 1));
        assertEquals(Period.parse("P2Y"), EventQueries.toPeriod(2f, 1));
        assertEquals(Period.parse("P4M15D"), EventQueries.toPeriod(4.5f, 2));
        assertEquals(Period.parse("P2W4D"), EventQueries.toPeriod(2.5f, 3));
        assertEquals(Period.parse("P3D"), EventQueries.toPeriod(2.6f, 5));
        assertThrows(IllegalArgumentException.class, () -> EventQueries.toPeriod(1f, 4));
    }

    @Test
    public void loadScheduleEventsBuildsARepeatFromItsEndTime() {
        Host.startProvider();
        Context context = RuntimeEnvironment.getApplication();
        // us_cdc (id 3): row 5 repeats every 12 months from 6 until 216; row 1 does not repeat.
        ArrayList<ScheduleEvent> cdc = EventQueries.loadScheduleEvents(3, context);
        assertEquals(8, cdc.size());
        assertNull(cdc.get(0).repeat);
        assertTrue(cdc.get(4).mandatory);
        assertFalse(cdc.get(4).repeat.counted);
        // Without a count, the count is derived: (216 - 6) / 12 + 1, truncated.
        assertEquals(18, cdc.get(4).repeat.count);
    }
}
