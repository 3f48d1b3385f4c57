package com.bratador.cubs.engine;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    @Test
    public void formatPeriodNamesEachUnitInSingularOrPlural() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1 year, 2 months, 1 week, 3 days",
                DateUtils.formatPeriod(Period.parse("P1Y2M1W3D"), context));
        assertEquals("2 years, 1 month, 2 weeks, 1 day",
                DateUtils.formatPeriod(Period.parse("P2Y1M2W1D"), context));
    }

    @Test
    public void spanOfAddsTheRemainderInTheNextFinerUnit() {
        Interval interval = new Interval(new DateTime(2020, 1, 15, 0, 0, DateTimeZone.UTC),
                new DateTime(2021, 3, 25, 6, 0, DateTimeZone.UTC));
        assertEquals(Period.parse("P1Y2M"), DateUtils.spanOf(interval, 1));
        assertEquals(Period.parse("P14M1W"), DateUtils.spanOf(interval, 2));
        assertEquals(Period.parse("P62W1D"), DateUtils.spanOf(interval, 3));
        assertEquals(Period.parse("P435DT6H"), DateUtils.spanOf(interval, 5));
        assertThrows(IllegalArgumentException.class, () -> DateUtils.spanOf(interval, 4));
        assertThrows(IllegalArgumentException.class, () -> DateUtils.spanOf(interval, 11));
    }
}
