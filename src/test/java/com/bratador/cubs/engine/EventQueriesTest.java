/*
 * Checks how EventQueries turns a schedule's stored event rows into dated events for a child with
 * a fixed birth date. loadConciseEvents places each event at birth plus its start time, expands
 * repeating rows into one event per occurrence and handles month ranges. loadScheduleEvents reads
 * the raw rows with their repeat rules, and toPeriod turns a fractional amount of a unit into a
 * Period. Before each test a provider is started so the shipped schedules can be read.
 */
package com.bratador.cubs.engine;

import android.content.ContentValues;
import android.content.Context;

import com.bratador.cubs.Host;
import com.bratador.cubs.content.CubsProvider;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventQueriesTest {
    /**
     * Midnight birth date shared by all placements, so each expected date is a plain addition to
     * it.
     */
    private final DateTime birth = new DateTime(2020, 1, 15, 0, 0);

    @Before
    public void setUp() {
        Host.startProvider();
    }

    private List<?> events(long scheduleId) {
        return EventQueries.loadConciseEvents(scheduleId, 0, birth, RuntimeEnvironment.getApplication());
    }

    /**
     * Searches by id so the assertions do not depend on list order; a missing id fails the test
     * and names the id.
     */
    private static ConciseEvent event(List<?> events, long id) {
        for (Object event : events) {
            if (((ConciseEvent) event).getId() == id) {
                return (ConciseEvent) event;
            }
        }
        throw new AssertionError("no event " + id);
    }

    /** The date an event is placed at: the end of its interval from the birth date. */
    private static DateTime date(List<?> events, long id) {
        return event(events, id).getChild().getEnd();
    }

    @Test
    public void eventsArePlacedAtBirthPlusTheirStartTimeInTheirUnit() {
        List<?> iap = events(1);
        // Event 1 of schedule 1 starts at 0, so it lands on the birth date itself; later events
        // add weeks, months or years by their unit.
        assertEquals(birth, date(iap, 1));
        assertEquals(birth.plusWeeks(6), date(iap, 2));
        assertEquals(birth.plusMonths(9), date(iap, 5));
        assertEquals(birth.plusYears(9), date(iap, 8));
        // A single event with months "4-5" moves to the first day of the range and lasts it.
        List<?> cva = events(11);
        assertEquals(new DateTime(2021, 4, 1, 0, 0), date(cva, 8));
        // The event lasts the width of the range, 5 minus 4, which is one month.
        assertEquals(Period.months(1), event(cva, 8).getPeriod());
        // A repeating one with months "9-11" starts on the first day of the range.
        List<?> minzdrav = events(12);
        assertEquals(new DateTime(2021, 9, 1, 0, 0), date(minzdrav, 800));
        assertEquals(new DateTime(2026, 9, 1, 0, 0), date(minzdrav, 805));
    }

    @Test
    public void repeatingEventsRunForTheirCountOrUntilTheirEndTime() {
        List<?> iap = events(1);
        // Seven single events plus four occurrences of the counted repeat.
        assertEquals(7 + 4, iap.size());
        for (int index = 0; index < 4; index++) {
            // Repeat occurrences take ids 600, 601 and so on, and fall one year apart from age
            // one.
            assertEquals(birth.plusYears(1 + index), date(iap, 600 + index));
        }
        List<?> cdc = events(3); // every 12 months from 6 until 216: months 6, 18, ... 210
        // Seven single events plus the 18 yearly occurrences of the derived count.
        assertEquals(7 + 18, cdc.size());
        assertEquals(birth.plusMonths(6), date(cdc, 500));
        // The last occurrence, id 517, is the 18th: 6 + 17 × 12 = 210 months.
        assertEquals(birth.plusMonths(210), date(cdc, 517));
    }

    @Test
    public void toPeriodSplitsFractionsPerUnitAndRejectsOtherUnits() {
        // A fraction of a year becomes months: 0.5 year gives 6 months.
        assertEquals(Period.parse("P1Y6M"), EventQueries.toPeriod(1.5f, 1));
        assertEquals(Period.parse("P2Y"), EventQueries.toPeriod(2f, 1));
        // Half a month becomes 15 days.
        assertEquals(Period.parse("P4M15D"), EventQueries.toPeriod(4.5f, 2));
        // Half a week, 3.5 days, comes out as 4 days.
        assertEquals(Period.parse("P2W4D"), EventQueries.toPeriod(2.5f, 3));
        // A fractional day comes out as a whole day: 2.6 gives 3.
        assertEquals(Period.parse("P3D"), EventQueries.toPeriod(2.6f, 5));
        // Unit 4 is rejected here as well.
        assertThrows(IllegalArgumentException.class, () -> EventQueries.toPeriod(1f, 4));
    }

    @Test
    public void loadScheduleEventsBuildsARepeatFromItsEndTime() {
        Context context = RuntimeEnvironment.getApplication();
        // us_cdc (id 3): row 5 repeats every 12 months from 6 until 216; row 1 does not repeat.
        ArrayList<ScheduleEvent> cdc = EventQueries.loadScheduleEvents(3, context);
        // Index 4 is the row 5 named in the comment above, the one with a repeat.
        assertEquals(8, cdc.size());
        assertNull(cdc.get(0).repeat);
        assertTrue(cdc.get(4).mandatory);
        assertFalse(cdc.get(4).repeat.counted);
        // Without a count, the count is derived: (216 - 6) / 12 + 1, truncated.
        assertEquals(18, cdc.get(4).repeat.count);
    }

    @Test
    public void aScheduleWithoutEventRowsHasNoEvents() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("id", 99);
        // A schedule row with only an id, and no event rows that point to it.
        context.getContentResolver().insert(CubsProvider.SCHEDULES_URI, values);
        assertTrue(EventQueries.loadScheduleEvents(99, context).isEmpty());
        // Both the raw rows and the dated events come back empty rather than failing.
        assertTrue(events(99).isEmpty());
    }
}
