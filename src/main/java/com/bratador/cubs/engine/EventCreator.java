/*
 * Recreates Event objects from a Parcel for Android's Parcelable framework and allocates Event
 * arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

final class EventCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Event(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Event[i];
    }
}
