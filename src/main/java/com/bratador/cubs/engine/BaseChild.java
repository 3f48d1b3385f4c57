package com.bratador.cubs.engine;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.content.Context;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

public abstract class BaseChild implements Parcelable {

    /**
     * Shared formatter with the pattern "MMMM d, yyyy". formatBirthday builds a copy only when it
     * is asked for a different locale.
     */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("MMMM d, yyyy");

    public final long id;

    public final String name;

    public final DateTime birthday;

    BaseChild(long id, String name, DateTime birthday) {
        this.id = id;
        this.name = name;
        this.birthday = birthday;
    }

    /**
     * Joins the names of the given children into a string that looks like a sentence,
     * e.g. "A, B and C".
     *
     * @param children to join
     * @return a list of names as a string
     */
    public static String joinNames(List children) {
        // Every element is cast to AbsChild, so a list of ConciseChild objects throws
        // ClassCastException. An empty list gives "", one child gives just that name, and three
        // give "A, B and C".
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < children.size(); i++) {
            stringBuilder.append(((AbsChild) children.get(i)).name);

            if (i < children.size() - 2) {
                stringBuilder.append(", ");
            } else if (i == children.size() - 2) {
                stringBuilder.append(" and ");
            } else if (i == children.size() - 1) {
                break;
            } else {
                throw new IndexOutOfBoundsException();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Formats the birthday with {@link #DATE_FORMAT} in the given locale.
     *
     * @param locale the locale to use for dates
     * @return the date of birth as a String
     */
    public final String formatBirthday(Locale locale) {
        DateTimeFormatter format = DATE_FORMAT;
        // The shared formatter is reused unless another locale is requested
        return format.withLocale(locale).print(birthday);
    }

    /**
     * @return the age of the child, as a period starting at the birthday
     */
    public final Interval getAge() {
        // A new period is built on every call, ending at b_2.f_().g_() as evaluated at that
        // moment.
        return new Interval(birthday, DateTime.now().withTimeAtStartOfDay());
    }

    /**
     * Uses a default AgeFormat. Child overrides this to use its main schedule's format.
     */
    public String describeAge(Context context) {
        return DateUtils.formatAge(getAge(), new AgeFormat(), context);
    }

}
