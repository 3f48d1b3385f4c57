/*
 * Rebuilds Child objects from a Parcel through the constructor that takes a byte, and makes Child
 * arrays of a given size.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

final class ChildCreator implements Parcelable.Creator<Child> {
    @Override
    public final Child createFromParcel(Parcel in) {
        return new Child(in, (byte) 0);
    }

    @Override
    public final Child[] newArray(int size) {
        return new Child[size];
    }
}
