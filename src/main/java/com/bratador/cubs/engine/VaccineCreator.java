/*
 * Recreates Vaccine objects from a Parcel for Android's Parcelable framework and allocates Vaccine
 * arrays of a requested length.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

final class VaccineCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Vaccine(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Vaccine[i];
    }
}
