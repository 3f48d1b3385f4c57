/*
 * Recreates ScheduleEvent objects from a Parcel for Android's Parcelable framework and allocates
 * ScheduleEvent arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;

final class ScheduleEventCreator implements android.os.Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ScheduleEvent(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ScheduleEvent[i];
    }
}
