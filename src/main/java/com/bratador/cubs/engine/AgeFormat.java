package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Limits that choose the unit of a child's age: from yearLimit years on the age is shown in
 * years, from monthLimit months in months, from weekLimit weeks in weeks, below that in days.
 */
public class AgeFormat implements Parcelable {

    public static final Creator<AgeFormat> CREATOR = new AgeFormatCreator();
    public final int weekLimit;
    public final int monthLimit;
    public final int yearLimit;

    public AgeFormat() {
        this(2, 2, 1);
    }

    public AgeFormat(int weekLimit, int monthLimit, int yearLimit) {
        this.weekLimit = weekLimit;
        this.monthLimit = monthLimit;
        this.yearLimit = yearLimit;
    }

    /**
     * Reads the three limits in the order writeToParcel writes them. The marker is never read.
     */
    AgeFormat(Parcel in, byte marker) {
        this(in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Parses the schedules' "format" column, "W,M,Y" (e.g. "2,2,1"); null or empty gives the
     * defaults.
     */
    public static AgeFormat parse(String format) {
        if (TextUtils.isEmpty(format)) {
            return new AgeFormat();
        }
        String[] limits = format.split(",");
        return new AgeFormat(Integer.parseInt(limits[0].trim()), Integer.parseInt(limits[1].trim()),
                Integer.parseInt(limits[2].trim()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weekLimit);
        dest.writeInt(monthLimit);
        dest.writeInt(yearLimit);
    }
}
