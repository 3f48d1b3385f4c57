/*
 * Recreates ConciseEvent objects from a Parcel for Android's Parcelable framework and allocates
 * ConciseEvent arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;

final class ConciseEventCreator implements android.os.Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new ConciseEvent(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ConciseEvent[i];
    }
}
