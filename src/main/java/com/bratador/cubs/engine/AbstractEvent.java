/*
 * Holds one schedule event placed against a child's dates: an age interval whose end is the birth
 * date, a period added to that end to give the due date, and the completion state. formatPeriod
 * turns the span from the interval and dose number, plus the period, into display text. getStatus
 * compares today's date with the birth and due dates to return 0, 1, 2 or 3. Every field is final
 * and set in the constructor.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Interval;
import org.joda.time.Period;

import android.content.Context;

import com.bratador.cubs.R;

/**
 * An event containing all details of a schedule event.
 */

abstract class AbstractEvent extends AbstractRecord {
    private final Interval child;
    private final long timestamp;
    private final boolean completed;
    private final DateTime completedDate;

    public AbstractEvent(long id, long scheduleId, Interval child, Period period,
                         int doseNumber, long timestamp, int doseCount, boolean completed,
                         DateTime completedDate) {
        super(id, scheduleId, period, doseNumber, doseCount);
        this.child = child;
        this.timestamp = timestamp;
        this.completed = completed;
        this.completedDate = completedDate;
    }

    public String formatPeriod(Context context) {
        // The start of the range comes from DateUtils.spanOf over the interval and dose number,
        // and adding the period gives the end. With a zero period the two are equal and one
        // formatted value is returned; otherwise both go into the formatted_period string. For
        // example, a span of P2M and a period of P1M pass P2M and P3M.
        final Period by = DateUtils.spanOf(this.child, this.getDoseNumber());
        final Period d2 = by.plus(this.getPeriod());

        if (by.equals(d2))
            return DateUtils.formatPeriod(by, context);
        else
            return context.getString(R.string.formatted_period,
                    DateUtils.formatPeriod(by, context),
                    DateUtils.formatPeriod(d2, context));
    }

    // 2 when completed, 0 before the birth date, 1 through the due date, 3 after it
    public int getStatus() {
        int status = 0;
        // Today is cut to the start of the day, so a birth date later today still counts as not
        // reached (0), and a due date later today has not yet passed.
        final DateTime today = DateTime.now().withTimeAtStartOfDay();
        final DateTime birth = this.getBirthDate();
        final DateTime due = this.getDueDate();

        if (this.completed) {
            status = 2;
        } else if (!today.isBefore(birth)) {
            // Reached only when today is after the due date, which gives a 3.
            if (today.isAfter(due)) {
                final long birthMillis = DateTimeUtils.getInstantMillis(birth);
                if (today.getMillis() > birthMillis) {
                    status = 1;
                }
                if ((status == 0 || !today.isBefore(due)) && today.isAfter(due)) {
                    return 3;
                }
            }
            // Any day from the birth date through the due date ends as 1.
            status = 1;
        }

        return status;
    }

    public Interval getChild() {
        return child;
    }

    public DateTime getBirthDate() {
        return child.getEnd();
    }

    public DateTime getDueDate() {
        return child.getEnd().plus(this.getPeriod());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCompleted() {
        return completed;
    }

    public DateTime getCompletedDate() {
        return completedDate;
    }
}
