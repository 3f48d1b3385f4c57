/*
 * Recreates ConciseSchedule objects from a Parcel for Android's Parcelable framework and allocates
 * ConciseSchedule arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;

final class ConciseScheduleCreator implements android.os.Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ConciseSchedule(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ConciseSchedule[i];
    }
}
