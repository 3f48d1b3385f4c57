/*
 * A vaccine summary with the ids it protects against and its alternate vaccine ids, loaded through
 * VaccineLoader and passed through a Parcel. Identity is the vaccine id alone, because equals and
 * hashCode ignore every other field.
 */
package com.bratador.cubs.engine;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ConciseVaccine extends AbstractVaccine implements Parcelable {

    public static final Creator CREATOR = new ConciseVaccineCreator();
    private final long[] alternates;

    private final long[] protects;

    public ConciseVaccine(long vaccineId, String vaccinationName,
                          long[] protects, String notes, Dosage dosage,
                          String[] sideEffects, long[] alternates) {
        super(vaccineId, vaccinationName, notes, dosage, sideEffects);
        this.alternates = alternates;
        this.protects = protects;
    }

    /**
     * Super arguments are evaluated left to right in writeToParcel's order; alternates is then
     * read before protects, matching the write side.
     */
    private ConciseVaccine(Parcel source) {
        super(
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readParcelable(Dosage.class.getClassLoader()),
                source.createStringArray()
        );

        this.alternates = source.createLongArray();
        this.protects = source.createLongArray();
    }

    ConciseVaccine(Parcel source, byte marker) {
        this(source);
    }

    /**
     * A single id goes through loadAll as a one-element array.
     */
    public static ConciseVaccine load(long id, Context context) {
        return loadAll(new long[]{id}, context);
    }

    public static ConciseVaccine loadAll(long[] ids, Context context) {
        // The result is cast to a single ConciseVaccine, so loadAll yields one vaccine for the
        // whole id array, not one per id.
        return (ConciseVaccine) VaccineLoader.loadVaccine(ids, true, context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeString(this.getName());
        dest.writeString(this.getNotes());
        dest.writeParcelable(this.getDosage(), 0);
        dest.writeStringArray(this.getSideEffects());
        dest.writeLongArray(this.alternates);
        dest.writeLongArray(this.protects);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConciseVaccine)) return false;

        return (this.getId() == ((ConciseVaccine) o).getId());
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its upper and lower halves, in line with
        // equals comparing only the id.
        return (int) (getId() ^ (getId() >>> 32));
    }

    @Override
    public String toString() {
        return "Vaccine{" +
                "id=" + this.getId() +
                ", name='" + this.getName() + '\'' +
                ", protects=" + Arrays.toString(this.protects)+
                ", dosage=" + this.getDosage()+
                ", sideEffects=" + Arrays.toString(this.getSideEffects())+
                ", alternates=" + Arrays.toString(this.alternates)+
                '}';
    }
}
