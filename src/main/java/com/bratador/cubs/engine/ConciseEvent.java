/*
 * An event of a schedule together with the vaccines given at it, passed through a Parcel and
 * compared by value. withCompletion returns a new instance with a new timestamp and completion
 * state and keeps everything else. describeVaccines joins vaccine names with separators from
 * string resources. equals and hashCode use id, schedule id, timestamp, getChild, the completed
 * flag and the completion date, but not the vaccines.
 */
package com.bratador.cubs.engine;

import org.joda.time.Interval;
import org.joda.time.DateTime;
import org.joda.time.Period;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bratador.cubs.R;

import java.util.Arrays;

public class ConciseEvent extends AbstractEvent implements Parcelable {

    public static final Creator CREATOR = new ConciseEventCreator();
    public ConciseVaccine[] vaccines;

    public ConciseEvent(long _id, long scheduleId, Interval age, Period dueDate, int entryId,
                        long timestamp, ConciseVaccine[] vaccines, int gender, boolean completed, DateTime completedDate) {
        super(_id, scheduleId, age, dueDate, entryId, timestamp, gender, completed, completedDate);
        this.vaccines = vaccines;
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads follow writeToParcel's
     * order, with the completion date read last through readCompletedDate.
     */
    private ConciseEvent(Parcel source) {
        super(source.readLong(), source.readLong(), Interval.parse(source.readString()), Period.parse(source.readString()),
                source.readInt(), source.readLong(), source.readInt(), source.readInt() == 1,
                readCompletedDate(source));
        // The vaccine count is written before the array, so the array can be sized here before
        // readTypedArray fills it.
        ConciseVaccine[] vaccines = new ConciseVaccine[source.readInt()];
        source.readTypedArray(vaccines, ConciseVaccine.CREATOR);
        this.vaccines = vaccines;
    }

    ConciseEvent(Parcel source, byte marker) {
        this(source);
    }

    /**
     * Copies every other value from event, including the same vaccines array reference.
     */
    private ConciseEvent(ConciseEvent event, long timestamp, boolean completed, DateTime completedDate) {
        this(event.getId(), event.getScheduleId(), event.getChild(), event.getPeriod(), event.getDoseNumber(),
                timestamp, event.vaccines, event.getDoseCount(), completed, completedDate);
    }

    /** Reads the optional completion date; an empty value means there is none. */
    private static DateTime readCompletedDate(Parcel source) {
        // writeToParcel writes null when there is no completion date; null and empty strings both
        // become null here.
        String date = source.readString();
        return TextUtils.isEmpty(date) ? null : new DateTime(date);
    }

    /**
     * A null timestamp throws NullPointerException when it is unboxed to long.
     */
    public final ConciseEvent withCompletion(Long timestamp, boolean completed, DateTime completedDate) {
        return new ConciseEvent(this, timestamp, completed, completedDate);
    }

    public final String describeVaccines(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String separator_multi = context.getString(R.string.seperator_multi);
        String separator_double = context.getString(R.string.seperator_double);

        // With names A and B, i=0 equals length-2, so the double separator follows A, and i=1
        // breaks. An empty array gives an empty string.
        for (int i = 0; i < vaccines.length; i++) {
            stringBuilder.append(vaccines[i].getName());

            if (i < vaccines.length - 2) {
                stringBuilder.append(separator_multi);
            } else if (i == vaccines.length - 2) {
                stringBuilder.append(separator_double);
            } else if (i == vaccines.length - 1) {
                break;
            } else {
                throw new IndexOutOfBoundsException();
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeLong(this.getScheduleId());
        dest.writeString(this.getChild().toString());
        dest.writeString(this.getPeriod().toString());
        dest.writeInt(this.getDoseNumber());
        dest.writeLong(this.getTimestamp());
        dest.writeInt(this.getDoseCount());
        dest.writeInt(this.isCompleted() ? 1 : 0);
        // A missing completion date is written as a null string, which readCompletedDate maps back
        // to null.
        dest.writeString(this.getCompletedDate() != null ? this.getCompletedDate().toString() : null);
        // The length is written first so the reader can allocate its array.
        dest.writeInt(this.vaccines.length);
        dest.writeTypedArray(this.vaccines, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The vaccines array is not compared.
        if (o instanceof ConciseEvent) {
            //  noinspection ConstantConditions
            return isCompleted() == ((ConciseEvent) o).isCompleted()
                    && getTimestamp() == ((ConciseEvent) o).getTimestamp()
                    && getId() == ((ConciseEvent) o).getId()
                    && getScheduleId() == ((ConciseEvent) o).getScheduleId() &&
                    (getCompletedDate() != null ?
                            getCompletedDate().equals(((ConciseEvent) o).getCompletedDate())
                            : ((ConciseEvent) o).getCompletedDate() == null
                    )
                    && getChild().equals(((ConciseEvent) o).getChild());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, each long folded into an int by xoring
        // its upper and lower halves, so equal events get equal hashes.
        int result = (int) (getId() ^ (getId() >>> 32));
        result = 31 * result + (int) (getScheduleId() ^ (getScheduleId() >>> 32));
        result = 31 * result + (int) (getTimestamp() ^ (getTimestamp() >>> 32));
        result = 31 * result + getChild().hashCode();
        result = 31 * result + (isCompleted() ? 1 : 0);
        result = 31 * result + (getCompletedDate() != null ? getCompletedDate().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "id=" + getId() +
                ", scheduleId=" + getScheduleId() +
                ", entryId=" + getTimestamp() +
                ", vaccines=" + Arrays.toString(vaccines) +
                ", age=" + getChild() +
                ", gender=" + getDoseCount() +
                ", completed=" + isCompleted() +
                ", completedDate=" + getCompletedDate() +
                '}';
    }
}
