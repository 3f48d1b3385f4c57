/*
 * Rebuilds ChildDue objects from a Parcel through the constructor that takes a byte, and makes
 * ChildDue arrays of a given size.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

final class ChildDueCreator implements Parcelable.Creator<ChildDue> {
    @Override
    public final ChildDue createFromParcel(Parcel in) {
        return new ChildDue(in, (byte) 0);
    }

    @Override
    public final ChildDue[] newArray(int size) {
        return new ChildDue[size];
    }
}
