/*
 * Describes how an event repeats: either a given count or a count derived from a float start, end
 * and interval, plus an order value. The public constructor works out the count and the counted
 * flag. The parcel path goes through the private all-field constructor, so a stored count comes
 * back as it was.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores information about repeats in a schedule's events.
 */

public class Repeat implements Parcelable {

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Repeat> CREATOR = new RepeatCreator();

    final public boolean counted;
    public final float interval;
    final float start;
    final public float end;
    public final int count;
    public final int order;

    // A positive count is taken as given; otherwise the count is derived from the interval between start and end.
    public Repeat(int count, float interval, float start, float end, int order) {
        // A positive count sets counted and is kept. Otherwise count is (end - start) / interval,
        // truncated toward zero, plus one; for example, start 0, end 9 and interval 2 give 4.5,
        // truncated to 4, so the count is 5.
        this(count > 0, interval, start, end, (count > 0) ? count : ((int) ((end - start) / interval) + 1), order);
    }

    private Repeat(Parcel p) {
        // Reads in writeToParcel's order, and only 1 is taken as counted.
        this((p.readInt() == 1), p.readFloat(), p.readFloat(), p.readFloat(), p.readInt(), p.readInt());
    }

    Repeat(Parcel p, byte ignored) {
        this(p);
    }

    private Repeat(boolean counted, float interval, float start, float end, int count, int order) {
        this.counted = counted;
        this.interval = interval;
        this.start = start;
        this.end = end;
        this.count = count;
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((counted) ? 1 : 0);
        dest.writeFloat(interval);
        dest.writeFloat(start);
        dest.writeFloat(end);
        dest.writeInt(count);
        dest.writeInt(order);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Repeat{");
        sb.append("start=").append(start);
        sb.append(", end=").append(end);
        sb.append(", counted=").append(counted);
        sb.append(", interval=").append(interval);
        sb.append(", count=").append(count);
        sb.append('}');
        return sb.toString();
    }
}
