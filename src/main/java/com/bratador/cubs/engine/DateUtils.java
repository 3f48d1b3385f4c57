package com.bratador.cubs.engine;

import a.a.a.ac;
import a.a.a.ap;
import a.a.a.aq;
import a.a.a.e.ae;
import a.a.a.f_2;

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
     * Sums the period counted in unit i and the remainder in the next finer unit: 1 goes to 2, 2
     * to 3, 3 to 5, and 5 to 11.
     */
    public static ac spanOf(a.a.a.t interval, int i)
    {
        ac period = periodForUnit(interval, i);
        long l = f_2.a(interval.c().a(period));
        if(l != interval.b)
            interval = new a.a.a.t(l, interval.c, interval.a_3);
        switch(i)
        {
        // Unit 11 passes periodForUnit but is rejected here, so it can only ever be the finer
        // unit.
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
        ac remainder = periodForUnit(interval, i);
        return period.c(remainder);
    }

    /**
     * Each unit gets singular and plural labels from resources, with the same separator string
     * between units.
     */
    public static String formatPeriod(ac period, Context context)
    {
        ae builder = new ae();
        builder.a(0);
        ae years = builder.a(context.getString(R.string.period_formatter_year), context.getString(R.string.period_formatter_years));
        String s = context.getString(R.string.period_formatter_separator);
        ae afterYears = years.a(s, s, true);
        afterYears.a(1);
        ae months = afterYears.a(context.getString(R.string.period_formatter_month), context.getString(R.string.period_formatter_months));
        String s1 = context.getString(R.string.period_formatter_separator);
        ae afterMonths = months.a(s1, s1, true);
        afterMonths.a(2);
        ae weeks = afterMonths.a(context.getString(R.string.period_formatter_week), context.getString(R.string.period_formatter_weeks));
        String s2 = context.getString(R.string.period_formatter_separator);
        ae afterWeeks = weeks.a(s2, s2, true);
        afterWeeks.a(3);
        afterWeeks.a(context.getString(R.string.period_formatter_day), context.getString(R.string.period_formatter_days));
        return builder.a().a(period);
    }

    // Picks the coarsest unit whose threshold the age has reached
    public static String formatAge(a.a.a.t interval, AgeFormat ageformat, Context context)
    {
        long age = interval.f();
        ac weeks = ac.c(ageformat.weekLimit);
        ac months = ac.b(ageformat.monthLimit);
        ac years = ac.a(ageformat.yearLimit);
        long weeksLength = interval.a(weeks).f();
        long monthsLength = interval.a(months).f();
        // The year limit is checked first, then the month limit, then the week limit. Below all
        // three, unit 5 is used.
        return formatPeriod(spanOf(interval, age >= interval.a(years).f() ? 1 : age >= monthsLength ? 2 : age >= weeksLength ? 3 : 5), context);
    }

    public static String appVersion(Context context)
    {
        PackageManager packagemanager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Falls back to the R.string.na text when the package lookup fails.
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
     * Joins lines with '\n' and adds no trailing newline. On an IOException it logs and returns
     * null.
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
        // Reached only after a failure, when the reader may still be open.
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

    public static void setSpinnerEnabled(Spinner spinner, boolean flag)
    {
        float f;
        // A disabled spinner stays visible at 0.8 alpha.
        if(flag)
            f = 1.0F;
        else
            f = 0.8F;
        spinner.setEnabled(flag);
        spinner.setAlpha(f);
    }

    /**
     * Accepts only unit codes 1, 2, 3, 5 and 11; any other code throws.
     */
    private static ac periodForUnit(a.a.a.t interval, int i)
    {
        ac period;
        switch(i)
        {
        default:
            throw new IllegalArgumentException((new StringBuilder("Unit ")).append(i).append(" is not supported!").toString());

        case 1:
            aq years = aq.a(interval);
            period = ac.a_4.b(years);
            break;

        case 2:
            a.a.a.x months = a.a.a.x.a(interval);
            period = ac.a_4.b(months);
            break;

        case 3:
            ap weeks = ap.a(interval);
            period = ac.a_4.b(weeks);
            break;

        case 5:
            a.a.a.l days = a.a.a.l.a(interval);
            period = ac.a_4.b(days);
            break;

        case 11:
            a.a.a.p hours = a.a.a.p.a(interval);
            period = ac.a_4.b(hours);
            break;
        }
        return period;
    }
}
