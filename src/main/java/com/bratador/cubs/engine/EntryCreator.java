/*
 * Recreates Entry objects from a Parcel for Android's Parcelable framework and allocates Entry
 * arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;

final class EntryCreator
    implements android.os.Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Entry(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Entry[i];
    }
}
