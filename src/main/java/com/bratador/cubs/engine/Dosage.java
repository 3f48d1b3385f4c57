package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vaccine's dose: its amount, the unit code of that amount and the route code.
 */
public class Dosage implements Parcelable {

    public static final Creator CREATOR = new DosageCreator();
    public final int amount;
    public final int unit;
    public final int route;

    public Dosage(int amount, int unit, int route) {
        this.amount = amount;
        this.unit = unit;
        this.route = route;
    }

    /**
     * Reads amount, unit and route in the order writeToParcel writes them. The marker is never
     * read.
     */
    Dosage(Parcel in, byte marker) {
        this(in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeInt(unit);
        dest.writeInt(route);
    }

    @Override
    public String toString() {
        return "Dosage{amount=" + amount + ", unit=" + unit + ", route=" + route + '}';
    }
}
