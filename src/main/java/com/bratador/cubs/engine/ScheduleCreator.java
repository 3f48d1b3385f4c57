/*
 * Recreates Schedule objects from a Parcel for Android's Parcelable framework and allocates
 * Schedule arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;

final class ScheduleCreator
    implements android.os.Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Schedule(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Schedule[i];
    }
}
