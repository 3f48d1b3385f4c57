package com.bratador.cubs.engine;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Expands a repeat definition into a start date, an end date, and either a fixed count or an
 * end-bounded run.
 */
final class RepeatRule
{

    final DateTime start;
    final DateTime end;
    final boolean counted;
    final Period interval;
    final int count;

    private RepeatRule(float repeatInterval, DateTime startDate, int unit, float startTime, float endTime, int repeatCount)
    {
        // A repeatCount of 0 or less means the run is end-bounded. Its count is (endTime -
        // startTime) / repeatInterval, truncated, plus 1: start 2, end 10 and interval 2 give 5.
        // The end date adds endTime - startTime to startDate.
        this(repeatCount > 0, EventQueries.toPeriod(repeatInterval, unit), startDate, startDate.plus(EventQueries.toPeriod(endTime - startTime, unit)), repeatCount <= 0 ? (int)((endTime - startTime) / repeatInterval) + 1 : repeatCount);
    }

    RepeatRule(float repeatInterval, DateTime startDate, int unit, float startTime, float endTime, int repeatCount, 
            byte byte0)
    {
        this(repeatInterval, startDate, unit, startTime, endTime, repeatCount);
    }

    private RepeatRule(boolean counted, Period interval, DateTime start, DateTime end, int count)
    {
        this.counted = counted;
        this.interval = interval;
        this.start = start;
        this.end = end;
        this.count = count;
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("Repeat{start=")).append(start).append(", end=").append(end).append(", counted=").append(counted).append(", interval=").append(interval).append(", count=").append(count).append('}').toString();
    }
}
