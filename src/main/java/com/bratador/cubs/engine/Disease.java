/*
 * A disease record loaded by id from the provider's diseases URI, passed through a Parcel, and
 * identified by id alone in equals and hashCode. load copies one row's name, pathogen, etiology,
 * notes and link columns into an instance. When the row is missing, it throws
 * IllegalArgumentException.
 */
package com.bratador.cubs.engine;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratador.cubs.content.CubsProvider;

/**
 * Represents a disease, including information like pathogen, notes, and other information.
 */
public class Disease implements Parcelable {

    public static final Creator CREATOR = new DiseaseCreator();
    private final String link;
    private final String notes;
    private final long id;
    public final String name;
    public final String pathogen;
    public final int etiology;

    private Disease(long id, String name, String pathogen, int etiology, String notes, String link) {
        this.id = id;
        this.name = name;
        this.pathogen = pathogen;
        this.etiology = etiology;
        this.notes = notes;
        this.link = link;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, pathogen, etiology, notes, link.
     */
    private Disease(Parcel source) {
        this(
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString()
        );
    }

    /**
     * The byte argument is unused; it only lets package code reach the private Parcel constructor.
     */
    Disease(Parcel source, byte marker) {
        this(source);
    }

    public static Disease load(long id, Context context) {
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(CubsProvider.DISEASES_URI, String.valueOf(id)),
                null,
                null,
                null,
                null
        );

        // The instance is built from the cursor before the cursor is closed, and both branches
        // close it.
        if (cursor.moveToFirst()) {
            Disease disease = new Disease(
                id,
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("pathogen")),
                cursor.getInt(cursor.getColumnIndex("etiology")),
                cursor.getString(cursor.getColumnIndex("notes")),
                cursor.getString(cursor.getColumnIndex("link"))
            );

            cursor.close();
            return disease;
        } else {
            cursor.close();
            throw new IllegalArgumentException("Invalid id.");
        }
    }
        
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two diseases are equal when their ids match.
     * @param o the other object
     * @return true if the same, false if not
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Because the check uses instanceof, an instance of any subclass with the same id also
        // compares equal.
        if (o instanceof Disease) {
            if (id == ((Disease) o).id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hash derived from {@link #id}.
     */
    @Override
    public int hashCode() {
        // For id 5 the upper 32 bits are zero, so the hash is 5 ^ 0 = 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Disease{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", pathogen='" + pathogen + '\'' +
                ", etiology=" + etiology +
                ", notes='" + notes + '\'' +
                ", link='" + link + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor's reads field for field.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pathogen);
        dest.writeInt(this.etiology);
        dest.writeString(this.notes);
        dest.writeString(this.link);
    }
}
