/*
 * Reads schedule event rows from the content provider and turns them into event objects.
 * loadConciseEvents anchors each row to a child's birth date, applies month ranges and repeat
 * rules, and attaches the child's register entries through RegisterLookup. loadScheduleEvents
 * keeps the same rows as relative periods with no child attached. toPeriod converts the fractional
 * time values stored per row, and toEvent expands a ScheduleEvent's vaccines into full objects.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Months;
import org.joda.time.Period;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bratador.cubs.content.CubsProvider;

import java.util.ArrayList;

public final class EventQueries
{

    // Converts a fractional amount of the given time unit into a period
    static Period toPeriod(float value, int unit)
    {
        int whole = (int)value;
        float fraction = value % 1.0F;
        Period period;
        switch(unit)
        {
        case 1:
            {
                period = Period.years(whole);
                int months = Math.round(fraction * 12.0F);
                if(months != 0)
                {
                    period = period.withMonths(months);
                }
                break;
            }

        case 2:
            period = Period.months(whole).plusDays(Math.round(fraction * 30.0F));
            break;

        case 3:
            period = Period.weeks(whole).plusDays(Math.round(fraction * 7.0F));
            break;

        case 5:
            period = Period.days(Math.round(value));
            break;

        default:
            throw new IllegalArgumentException("Illegal time unit");
        }
        return period;
    }

    /**
     * Each listed vaccine is loaded by id, so the Event carries full Vaccine objects. The other
     * arguments come from the schedule event or are fixed literals.
     */
    public static Event toEvent(ScheduleEvent scheduleevent, Context context)
    {
        ArrayList arraylist = new ArrayList();
        ConciseVaccine vaccines[] = scheduleevent.vaccines;
        for(int i = 0; i < vaccines.length; i++)
        {
            ConciseVaccine vaccine = vaccines[i];
            arraylist.add(Vaccine.loadById(vaccine.getId(), context));
        }

        return new Event(scheduleevent.getId(), scheduleevent.getScheduleId(), null, scheduleevent.getPeriod(), scheduleevent.getDoseNumber(), -1L, arraylist, scheduleevent.getDoseCount(), false, null);
    }

    /**
     * Builds the dated events of one schedule for a child born on birthDate. A childId of 0 or
     * less skips the register, so every lookup reports no match. Each row yields one event, or one
     * per repeat, and an empty cursor gives an empty list.
     */
    static ArrayList loadConciseEvents(long scheduleId, long childId, DateTime birthDate, Context context)
    {
        Register register = null;
        if(childId > 0L)
            register = Register.loadForChild(childId, scheduleId, context);
        Uri uri = Uri.withAppendedPath(CubsProvider.SCHEDULE_EVENTS_URI, String.valueOf(scheduleId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        ArrayList arraylist = new ArrayList();
        if(cursor.moveToFirst())
        do
        {
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            String vaccineIds = cursor.getString(cursor.getColumnIndex("vaccine_ids"));
            int unit = cursor.getInt(cursor.getColumnIndex("time_unit"));
            float startTime = cursor.getFloat(cursor.getColumnIndex("start_time"));
            float duration = cursor.getFloat(cursor.getColumnIndex("duration"));
            int gender = cursor.getInt(cursor.getColumnIndex("gender"));
            String months = cursor.getString(cursor.getColumnIndex("months"));
            boolean repeats = cursor.getInt(cursor.getColumnIndex("repeat")) == 1;
            // start_time is read in the row's own time_unit, and the event interval runs from
            // birth to that date.
            DateTime startDate = birthDate.plus(toPeriod(startTime, unit));
            Period period = toPeriod(duration, unit);
            Interval interval = new Interval(birthDate, startDate);
            // Looked up by the row's own id. Only the non-repeating branch uses this result, since
            // repeats look up derived ids.
            RegisterLookup registerlookup = RegisterLookup.lookup(id, register);
            ConciseVaccine vaccines[] = VaccineLoader.loadVaccines(vaccineIds.split(";"), context);
            // A "first-last" month range moves the event to the first day of the first month
            if(months != null && months.matches("(\\d+)-(\\d+)") && unit == 1 && duration >= 1.0F)
            {
                String parts[] = months.split("-");
                int firstMonth = Integer.valueOf(parts[0]);
                int lastMonth = Integer.valueOf(parts[1]);
                DateTime end = interval.getEnd();
                // The year and time of day come from the computed start date. Example: a start of
                // 2021-05-10 with months "10-12" moves the end to 2021-10-01 and the period
                // becomes 2 months; "12-10" also gives 2 months through Math.abs.
                DateTime monthStart = end.withMonthOfYear(firstMonth);
                DateTime firstDay = monthStart.withDayOfMonth(1);
                interval = new Interval(interval.getStart(), firstDay);
                Months monthSpan = Months.months(Math.abs(lastMonth - firstMonth));
                // Both branches below use this replaced period and the moved interval.
                period = Period.ZERO.plus(monthSpan);
            }
            if(repeats)
            {
                // The run starts at the interval end, moved or not. A repeat_count above 0 makes
                // it counted; otherwise it ends at repeat_end_time.
                RepeatRule rule = new RepeatRule(cursor.getFloat(cursor.getColumnIndex("repeat_interval")), interval.getEnd(), unit, startTime, cursor.getFloat(cursor.getColumnIndex("repeat_end_time")), cursor.getInt(cursor.getColumnIndex("repeat_count")), (byte)0);
                DateTime date = rule.start;
                if(rule.counted)
                {
                    for(int index = 0; index < rule.count; index++)
                    {
                        // Derived ids: row 7 with three repeats gives 700, 701 and 702, and each
                        // is looked up in the register separately.
                        long eventId = 100L * id + index;
                        RegisterLookup lookup = RegisterLookup.lookup(eventId, register);
                        // Every repeat keeps the birth start, ends at its own date, and shares the
                        // row's period and vaccines.
                        interval = new Interval(interval.getStart(), date);
                        arraylist.add(new ConciseEvent(eventId, scheduleId, interval, period, unit, lookup.timeMillis, vaccines, gender, lookup.matched, lookup.date));
                        date = date.plus(rule.interval);
                    }
                } else
                {
                    int index = 0;
                    // The end is inclusive, so a date equal to rule.end still produces an event.
                    while(date.compareTo(rule.end) <= 0)
                    {
                        long eventId = 100L * id + index;
                        RegisterLookup lookup = RegisterLookup.lookup(eventId, register);
                        interval = new Interval(interval.getStart(), date);
                        arraylist.add(new ConciseEvent(eventId, scheduleId, interval, period, unit, lookup.timeMillis, vaccines, gender, lookup.matched, lookup.date));
                        date = date.plus(rule.interval);
                        index++;
                    }
                }
            } else
            {
                // A month range has already moved this interval.
                Interval fullInterval = interval;
                arraylist.add(new ConciseEvent(id, scheduleId, fullInterval, period, unit, registerlookup.timeMillis, vaccines, gender, registerlookup.matched, registerlookup.date));
            }
        } while(cursor.moveToNext());
        cursor.close();
        return arraylist;
    }

    /**
     * Reads the same rows without a child. The start stays a relative Period, no month range is
     * applied, and the repeat fields go into a Repeat, which is left null for non-repeating rows.
     */
    public static ArrayList loadScheduleEvents(long scheduleId, Context context)
    {
        Uri uri = Uri.withAppendedPath(CubsProvider.SCHEDULE_EVENTS_URI, String.valueOf(scheduleId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        ArrayList arraylist = new ArrayList();
        if(cursor.moveToFirst())
        do
        {
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            String vaccineIds = cursor.getString(cursor.getColumnIndex("vaccine_ids"));
            int unit = cursor.getInt(cursor.getColumnIndex("time_unit"));
            float startTime = cursor.getFloat(cursor.getColumnIndex("start_time"));
            float duration = cursor.getFloat(cursor.getColumnIndex("duration"));
            int gender = cursor.getInt(cursor.getColumnIndex("gender"));
            boolean repeats;
            if(cursor.getInt(cursor.getColumnIndex("repeat")) == 1)
                repeats = true;
            else
                repeats = false;
            Period start = toPeriod(startTime, unit);
            Period period = toPeriod(duration, unit);
            ConciseVaccine vaccines[] = VaccineLoader.loadVaccines(vaccineIds.split(";"), context);
            Repeat repeat = null;
            if(repeats)
                repeat = new Repeat(cursor.getInt(cursor.getColumnIndex("repeat_count")), cursor.getFloat(cursor.getColumnIndex("repeat_interval")), startTime, cursor.getFloat(cursor.getColumnIndex("repeat_end_time")), unit);
            arraylist.add(new ScheduleEvent(id, scheduleId, period, unit, gender, start, repeats, repeat, vaccines));
        } while(cursor.moveToNext());
        cursor.close();
        return arraylist;
    }
}
