/*
 * Rebuilds AgeFormat objects from a Parcel through the constructor that takes a byte, and makes
 * AgeFormat arrays of a given size.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

final class AgeFormatCreator implements Parcelable.Creator<AgeFormat> {
    @Override
    public final AgeFormat createFromParcel(Parcel in) {
        return new AgeFormat(in, (byte) 0);
    }

    @Override
    public final AgeFormat[] newArray(int size) {
        return new AgeFormat[size];
    }
}
