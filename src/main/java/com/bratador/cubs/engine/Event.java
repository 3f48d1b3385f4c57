/*
 * A concrete schedule event that also carries its vaccines and can pass through a Parcel.
 * writeToParcel puts the fields out in a fixed order, and the parcel constructor reads them back
 * in that same order. A null child interval or completion date is written as a null string and
 * restored as null. equals and hashCode use the same six fields and leave out the vaccines, the
 * period and the dose number and count.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

public class Event extends AbstractEvent implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Event> CREATOR = new EventCreator();

    /**
     * Raw list written with writeTypedList and read back with Vaccine.CREATOR, so its elements
     * must be Vaccine for a round trip.
     */
    public ArrayList vaccines;

    public Event(long id, long scheduleId, Interval child, Period period,
                 int doseNumber, long timestamp, ArrayList vaccines,
                 int doseCount, boolean completed, DateTime completedDate) {

        super(id, scheduleId, child, period, doseNumber, timestamp, doseCount, completed, completedDate);
        this.vaccines = vaccines;
    }

    private Event(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow writeToParcel's order: id,
        // schedule id, interval, period, dose number, timestamp, dose count, completed flag,
        // completion date. The vaccine list is read after them.
        super(in.readLong(), in.readLong(), readChild(in), Period.parse(in.readString()), in.readInt(), in.readLong(),
                in.readInt(), (1 == in.readInt()), readCompletedDate(in));
        vaccines = in.createTypedArrayList(Vaccine.CREATOR);
    }

    Event(Parcel in, byte ignored) {
        this(in);
    }

    /**
     * A schedule event from EventQueries.toEvent has no child interval; null is written for it.
     */
    private static Interval readChild(Parcel in) {
        final String child = in.readString();
        return child == null ? null : Interval.parse(child);
    }

    private static DateTime readCompletedDate(Parcel in) {
        final String date = in.readString();
        // Both null and an empty string give no completion date.
        return TextUtils.isEmpty(date) ? null : new DateTime(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(getScheduleId());
        dest.writeString(getChild() != null ? getChild().toString() : null);
        dest.writeString(getPeriod().toString());
        dest.writeInt(getDoseNumber());
        dest.writeLong(getTimestamp());
        dest.writeInt(getDoseCount());
        // The flag goes out as 1 or 0, and reading treats only 1 as true.
        dest.writeInt(isCompleted() ? 1 : 0);
        dest.writeString(getCompletedDate() != null ? getCompletedDate().toString() : null);
        dest.writeTypedList(vaccines);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;

        Event event = (Event) o;

        if (isCompleted() != event.isCompleted()) return false;
        if (getTimestamp() != event.getTimestamp()) return false;
        if (getId() != event.getId()) return false;
        if (getScheduleId() != event.getScheduleId()) return false;
        if (getCompletedDate() != null ? !getCompletedDate().equals(event.getCompletedDate()) : event.getCompletedDate() != null)
            return false;
        return Objects.equals(getChild(), event.getChild());

    }

    @Override
    public int hashCode() {
        int result = (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + (int) (getScheduleId() ^ (getScheduleId() >>> 32));
        result = 31 * result + (int) (getTimestamp() ^ (getTimestamp() >>> 32));
        result = 31 * result + (Objects.hashCode(getChild()));
        result = 31 * result + (isCompleted() ? 1 : 0);
        result = 31 * result + (getCompletedDate() != null ? getCompletedDate().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Event{");
        sb.append("id=").append(getId());
        sb.append(", scheduleId=").append(getScheduleId());
        // The labels are fixed text: entryId is followed by the timestamp, age by the interval and
        // gender by the dose count.
        sb.append(", entryId=").append(getTimestamp());
        sb.append(", vaccines=").append(vaccines.toString());
        sb.append(", age=").append(getChild());
        sb.append(", gender=").append(getDoseCount());
        sb.append(", completed=").append(isCompleted());
        sb.append(", completedDate=").append(getCompletedDate());
        sb.append('}');
        return sb.toString();
    }
}
