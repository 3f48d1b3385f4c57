/*
 * Pins down how an event's status follows its due date and completion: 0 before the date, 1 on it
 * or within its period, 3 once past, and 2 when completed, whatever the date. Other engine tests
 * reuse the event helper to build an event at a chosen date.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AbstractEventTest {
    /** Event 1 on the given date, at the start of a day as for a child born at midnight. */
    static ConciseEvent event(DateTime date, boolean completed) {
        // The interval ends on the given date, which is the date status is measured against; a
        // completion date is set only when completed is true.
        return new ConciseEvent(1, 4, new Interval(date.minusWeeks(8), date), Period.ZERO, 3, -1,
                new ConciseVaccine[0], 0, completed, completed ? date : null);
    }

    @Test
    public void statusIsZeroBeforeTheDateOneThroughTheDueDateThreeAfterAndTwoWhenCompleted() {
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        assertEquals(0, event(today.plusDays(1), false).getStatus());
        assertEquals(1, event(today, false).getStatus());
        // Due seven days ago but with a seven-day period, so today is still inside its window and
        // the status stays 1.
        ConciseEvent week = new ConciseEvent(1, 4, new Interval(today.minusWeeks(9), today.minusDays(7)),
                Period.days(7), 3, -1, new ConciseVaccine[0], 0, false, null);
        assertEquals(1, week.getStatus());
        assertEquals(3, event(today.minusDays(1), false).getStatus());
        assertEquals(2, event(today.plusDays(1), true).getStatus());
        assertEquals(2, event(today.minusDays(1), true).getStatus());
    }
}
