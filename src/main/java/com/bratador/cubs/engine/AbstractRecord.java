/*
 * Base record holding an id, the owning schedule id, a period, a dose number and a dose count, all
 * final and read only through getters; ScheduleEvent and AbstractEvent extend it.
 */
package com.bratador.cubs.engine;

import org.joda.time.Period;

/**
 * Superclass for schedule event records.
 */
abstract class AbstractRecord {
    private final long id;
    private final long scheduleId;
    /**
     * AbstractEvent adds this to the interval end to get the due date, and
     * ScheduleEvent.formatPeriod adds it to the duration to get the upper bound.
     */
    private final Period period;
    private final int doseNumber;
    private final int doseCount;

    public AbstractRecord(long id, long scheduleId, Period period, int doseNumber,
                          int doseCount) {
        this.id = id;
        this.scheduleId = scheduleId;
        this.period = period;
        this.doseNumber = doseNumber;
        this.doseCount = doseCount;
    }

    public long getId() {
        return id;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public Period getPeriod() {
        return period;
    }

    public int getDoseNumber() {
        return doseNumber;
    }

    public int getDoseCount() {
        return doseCount;
    }
}
