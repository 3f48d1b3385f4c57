/*
 * A full vaccine with the diseases it protects against, which can be loaded by id and parcelled.
 * loadById calls VaccineLoader in non-concise mode, which loads each Disease. The parcel path
 * writes and reads id, name, notes, dosage, side effects and diseases in the same order. equals
 * and hashCode rest on the id alone.
 */
package com.bratador.cubs.engine;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class Vaccine extends AbstractVaccine implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Vaccine> CREATOR = new VaccineCreator();

    public final Disease[] protects;

    public Vaccine(long id, String name, Disease[] protects, String notes, Dosage dosage,
                   String[] sideEffects) {
        super(id, name, notes, dosage, sideEffects);
        this.protects = protects;
    }

    private Vaccine(Parcel p) {
        super(p.readLong(), p.readString(), p.readString(),
                (Dosage) p.readParcelable(Dosage.class.getClassLoader()), p.createStringArray());

        // Read last, to match writeToParcel, which writes the diseases after the side effects.
        this.protects = (Disease[]) p.createTypedArray(Disease.CREATOR);
    }

    Vaccine(Parcel p, byte ignored) {
        this(p);
    }

    public static Vaccine loadById(long id, Context context) {
        // With concise false, loadVaccine builds a Vaccine, so the cast holds; an unknown id makes
        // it throw IllegalArgumentException.
        return (Vaccine) VaccineLoader.loadVaccine(new long[]{id}, false, context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality rests only on the id; the other object must be a Vaccine.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vaccine)) return false;

        Vaccine vaccine = (Vaccine) o;

        return (this.getId() == vaccine.getId());
    }

    @Override
    public int hashCode() {
        // Hashes only the id, the same field equals compares, so equal vaccines share a hash.
        return (int) (this.getId() ^ (this.getId() >>> 32));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(getNotes());
        dest.writeParcelable(getDosage(), 0);
        dest.writeStringArray(getSideEffects());
        dest.writeTypedArray(protects, 0);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Vaccine{");
        sb.append("id=").append(this.getId());
        sb.append(", name='").append(this.getName()).append('\'');
        sb.append(", protects=").append(Arrays.toString(protects));
        sb.append(", dosage=").append(this.getDosage());
        sb.append(", sideEffects=").append(Arrays.toString(getSideEffects()));
        sb.append('}');
        return sb.toString();
    }
}
