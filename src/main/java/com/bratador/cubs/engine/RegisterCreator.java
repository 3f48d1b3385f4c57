/*
 * Recreates Register objects from a Parcel for Android's Parcelable framework and allocates
 * Register arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;

final class RegisterCreator
    implements android.os.Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Register(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Register[i];
    }
}
