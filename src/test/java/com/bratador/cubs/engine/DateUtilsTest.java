/*
 * Exercises the date helpers that turn an interval into age text or a period. formatAge picks its
 * units through an AgeFormat, formatPeriod spells out each unit in singular or plural, and spanOf
 * measures an interval from a chosen coarsest unit. One test also stores children through the
 * provider to show that Child.describeAge follows the age format of the child's main schedule.
 */
package com.bratador.cubs.engine;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.bratador.cubs.Host;
import com.bratador.cubs.content.CubsProvider;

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
    private final Context context = RuntimeEnvironment.getApplication();

    private String age(DateTime birth, DateTime today) {
        // The 2,2,1 format is the one the test's own comment gives for the CDC schedule.
        return DateUtils.formatAge(new Interval(birth, today), new AgeFormat(2, 2, 1), context);
    }

    private String ageOfChild(long scheduleId, DateTime birthday) {
        ContentValues values = new ContentValues();
        values.put("birthday", birthday.toString());
        values.put("main_schedule_id", scheduleId);
        // The provider returns the new row's URI, and its id segment is the child id passed to
        // Child.load.
        long id = ContentUris.parseId(context.getContentResolver().insert(CubsProvider.CHILDREN_URI, values));
        return Child.load(id, context).describeAge(context);
    }

    @Test
    public void ageTextChoosesYearsMonthsWeeksOrDaysByTheAgeFormatLimits() {
        DateTime birth = new DateTime(2020, 1, 15, 0, 0);
        assertEquals("1 year, 6 months", age(birth, birth.plusMonths(18)));
        // Only two units appear, so of the 8 extra days one week is shown and the leftover day is
        // not.
        assertEquals("3 months, 1 week", age(birth, birth.plusMonths(3).plusDays(8)));
        assertEquals("2 weeks, 3 days", age(birth, birth.plusDays(17)));
        assertEquals("13 days", age(birth, birth.plusDays(13)));
        // A child's age follows its schedule's limits: CDC "2,2,1", IAP "1,4,2".
        Host.startProvider();
        DateTime birthday = DateTime.now().withTimeAtStartOfDay().minusMonths(18);
        // Same birthday, two schedules: id 3 keeps years and months, while id 1 states the 18
        // months in months alone.
        assertEquals("1 year, 6 months", ageOfChild(3, birthday));
        assertEquals("18 months", ageOfChild(1, birthday));
    }

    @Test
    public void formatPeriodNamesEachUnitInSingularOrPlural() {
        assertEquals("1 year, 2 months, 1 week, 3 days",
                DateUtils.formatPeriod(Period.parse("P1Y2M1W3D"), context));
        assertEquals("2 years, 1 month, 2 weeks, 1 day",
                DateUtils.formatPeriod(Period.parse("P2Y1M2W1D"), context));
    }

    @Test
    public void spanOfAddsTheRemainderInTheNextFinerUnit() {
        // The interval spans 1 year, 2 months, 10 days and 6 hours, fixed in UTC so that no
        // time-zone shift changes the hours.
        Interval interval = new Interval(new DateTime(2020, 1, 15, 0, 0, DateTimeZone.UTC),
                new DateTime(2021, 3, 25, 6, 0, DateTimeZone.UTC));
        assertEquals(Period.parse("P1Y2M"), DateUtils.spanOf(interval, 1));
        // At unit 2 the year folds into 14 months, and the 10 leftover days give 1 week in the
        // next finer unit; the remaining 3 days are dropped.
        assertEquals(Period.parse("P14M1W"), DateUtils.spanOf(interval, 2));
        // 435 days divide into 62 weeks with 1 day over.
        assertEquals(Period.parse("P62W1D"), DateUtils.spanOf(interval, 3));
        assertEquals(Period.parse("P435DT6H"), DateUtils.spanOf(interval, 5));
        // Codes 4 and 11 are not accepted as units, so both calls throw.
        assertThrows(IllegalArgumentException.class, () -> DateUtils.spanOf(interval, 4));
        assertThrows(IllegalArgumentException.class, () -> DateUtils.spanOf(interval, 11));
    }
}
