/*
 * Formats Joda-Time intervals as readable ages and spans, and adds small Android helpers for the
 * app version, asset text and spinner state. formatAge picks a unit code from the AgeFormat
 * limits. spanOf counts the whole units of that code, plus the leftover in the next finer unit,
 * through periodForUnit. formatPeriod prints the result with localized suffixes.
 */
package com.bratador.cubs.engine;

import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Interval;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.DateTimeUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Spinner;

import com.bratador.cubs.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class DateUtils
{

    /**
     * Example with unit 1 over 2 years, 3 months and 10 days: periodForUnit gives 2 years and the
     * start moves 2 years later. The 3 months and 10 days that remain count as 3 months, so the
     * result is 2 years 3 months and the days are dropped.
     */
    public static Period spanOf(Interval interval, int i)
    {
        Period period = periodForUnit(interval, i);
        // Shifting the start past the whole units keeps them from being counted again in the finer
        // unit.
        long l = DateTimeUtils.getInstantMillis(interval.getStart().plus(period));
        if(l != interval.getStartMillis())
            interval = interval.withStartMillis(l);
        // Each unit steps to the next finer one: years to months, months to weeks, weeks to days,
        // and days to hours. Code 11 passes periodForUnit but is rejected here.
        switch(i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder("Unit ")).append(i).append(" is not supported!").toString());

        case 1:
            i = 2;
            break;

        case 2:
            i = 3;
            break;

        case 3:
            i = 5;
            break;

        case 5:
            i = 11;
            break;
        }
        Period remainder = periodForUnit(interval, i);
        return period.plus(remainder);
    }

    /**
     * Each field gets its singular or plural suffix from string resources, and the localized
     * separator goes between printed fields. The append calls return the same builder, so calling
     * toFormatter on builder sees every field. No hour field is appended.
     */
    public static String formatPeriod(Period period, Context context)
    {
        PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
        builder.appendYears();
        PeriodFormatterBuilder years = builder.appendSuffix(context.getString(R.string.period_formatter_year), context.getString(R.string.period_formatter_years));
        String s = context.getString(R.string.period_formatter_separator);
        PeriodFormatterBuilder afterYears = years.appendSeparator(s);
        afterYears.appendMonths();
        PeriodFormatterBuilder months = afterYears.appendSuffix(context.getString(R.string.period_formatter_month), context.getString(R.string.period_formatter_months));
        String s1 = context.getString(R.string.period_formatter_separator);
        PeriodFormatterBuilder afterMonths = months.appendSeparator(s1);
        afterMonths.appendWeeks();
        PeriodFormatterBuilder weeks = afterMonths.appendSuffix(context.getString(R.string.period_formatter_week), context.getString(R.string.period_formatter_weeks));
        String s2 = context.getString(R.string.period_formatter_separator);
        PeriodFormatterBuilder afterWeeks = weeks.appendSeparator(s2);
        afterWeeks.appendDays();
        afterWeeks.appendSuffix(context.getString(R.string.period_formatter_day), context.getString(R.string.period_formatter_days));
        return builder.toFormatter().print(period);
    }

    // Picks the coarsest unit whose threshold the age has reached
    public static String formatAge(Interval interval, AgeFormat ageformat, Context context)
    {
        // Thresholds are measured as real calendar lengths from the interval's start. Example with
        // limits of 2 weeks, 3 months and 2 years: an age of 5 months passes the month limit but
        // not the year limit, so unit 2 prints months and weeks. An age under 2 weeks falls to
        // unit 5 and is counted in days.
        long age = interval.toDurationMillis();
        Period weeks = Period.weeks(ageformat.weekLimit);
        Period months = Period.months(ageformat.monthLimit);
        Period years = Period.years(ageformat.yearLimit);
        long weeksLength = interval.withPeriodAfterStart(weeks).toDurationMillis();
        long monthsLength = interval.withPeriodAfterStart(months).toDurationMillis();
        return formatPeriod(spanOf(interval, age >= interval.withPeriodAfterStart(years).toDurationMillis() ? 1 : age >= monthsLength ? 2 : age >= weeksLength ? 3 : 5), context);
    }

    /**
     * Falls back to the R.string.na text when the package manager cannot find this package.
     */
    public static String appVersion(Context context)
    {
        PackageManager packagemanager = context.getPackageManager();
        String packageName = context.getPackageName();
        String version = context.getString(R.string.na);
        try
        {
            version = packagemanager.getPackageInfo(packageName, 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Lines are rejoined with '\n' and no trailing line break, so an empty asset gives an empty
     * string. Any IOException is logged with the asset name and returns null.
     */
    public static String readAsset(Context context, String s)
    {
        BufferedReader reader = null;
        try
        {
            StringBuilder builder = new StringBuilder();
            InputStream stream = context.getAssets().open(s);
            reader = new BufferedReader(new InputStreamReader(stream));
            boolean first = true;
            String line;
            while((line = reader.readLine()) != null)
            {
                if(first)
                    first = false;
                else
                    builder.append('\n');
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        }
        catch(IOException e)
        {
        }
        if(reader != null)
        {
            try
            {
                reader.close();
            }
            catch(IOException ioexception)
            {
                Log.e("Utils", (new StringBuilder("Error closing asset ")).append(s).toString());
            }
        }
        Log.e("Utils", (new StringBuilder("Error opening asset ")).append(s).toString());
        return null;
    }

    /**
     * A disabled spinner is dimmed to 0.8 alpha; enabling it restores full opacity.
     */
    public static void setSpinnerEnabled(Spinner spinner, boolean flag)
    {
        float f;
        if(flag)
            f = 1.0F;
        else
            f = 0.8F;
        spinner.setEnabled(flag);
        spinner.setAlpha(f);
    }

    /**
     * Counts the whole years, months, weeks, days or hours in the interval for codes 1, 2, 3, 5
     * and 11, and returns a Period holding only that field.
     */
    private static Period periodForUnit(Interval interval, int i)
    {
        Period period;
        switch(i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder("Unit ")).append(i).append(" is not supported!").toString());

        case 1:
            Years years = Years.yearsIn(interval);
            period = Period.ZERO.plus(years);
            break;

        case 2:
            Months months = Months.monthsIn(interval);
            period = Period.ZERO.plus(months);
            break;

        case 3:
            Weeks weeks = Weeks.weeksIn(interval);
            period = Period.ZERO.plus(weeks);
            break;

        case 5:
            Days days = Days.daysIn(interval);
            period = Period.ZERO.plus(days);
            break;

        case 11:
            Hours hours = Hours.hoursIn(interval);
            period = Period.ZERO.plus(hours);
            break;
        }
        return period;
    }
}
