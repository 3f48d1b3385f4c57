/*
 * A Parcelable value tying a register row id to a child, a schedule, an event and a date. The
 * parcel constructor reads the four longs and the date string in the exact order writeToParcel
 * writes them. equals and hashCode use the same five fields, so entries can be kept in hashed
 * collections.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains information about what child,
 * has taken what event,
 * in which schedule
 * on what date.
 */

public class Entry implements Parcelable {

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Entry> CREATOR = new EntryCreator();
    final long id;
    final long eventId;
    final DateTime date;
    private final long childId;
    private final long scheduleId;

    /**
     * Arguments come in the order id, childId, scheduleId, eventId, date, which differs from the
     * field order; Register.loadForChild passes them in this order.
     */
    public Entry(long id, long childId, long scheduleId, long eventId, DateTime date) {
        this.id = id;
        this.childId = childId;
        this.eventId = eventId;
        this.scheduleId = scheduleId;
        this.date = date;
    }

    private Entry(Parcel p) {
        id = p.readLong();
        childId = p.readLong();
        scheduleId = p.readLong();
        eventId = p.readLong();
        date = new DateTime(p.readString());
    }

    /**
     * Package-visible path to the private parcel constructor; the byte is never read.
     */
    Entry(Parcel p, byte ignored) {
        this(p);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(childId);
        dest.writeLong(scheduleId);
        dest.writeLong(eventId);
        // The date goes out as text and comes back through new DateTime(String). A null date cannot
        // be written, because toString is called on it.
        dest.writeString(date.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Entry)) return false;

        Entry entry = (Entry) o;

        if (childId != entry.childId) return false;
        if (eventId != entry.eventId) return false;
        if (id != entry.id) return false;
        if (scheduleId != entry.scheduleId) return false;
        // Dates match when both are null or when DateTime.equals holds. That check also compares
        // chronology and time zone, so the same instant in two zones counts as unequal.
        return !(date != null ? !date.equals(entry.date) : entry.date != null);

    }

    @Override
    public int hashCode() {
        // Each long's high and low 32 bits are folded together, and the fields are then combined
        // with multiplier 31; a null date adds 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (childId ^ (childId >>> 32));
        result = 31 * result + (int) (scheduleId ^ (scheduleId >>> 32));
        result = 31 * result + (int) (eventId ^ (eventId >>> 32));
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("RegisterEntry{");
        sb.append("id=").append(id);
        sb.append(", childId=").append(childId);
        sb.append(", scheduleId=").append(scheduleId);
        sb.append(", eventId=").append(eventId);
        sb.append(", date=").append(date);
        sb.append('}');
        return sb.toString();
    }
}
