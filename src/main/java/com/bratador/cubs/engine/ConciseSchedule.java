/*
 * A schedule summary loaded by id from the provider's schedules URI and passed through a Parcel.
 * load reads one row, builds its AgeFormat from the format column, and passes the columns to the
 * AbstractSchedule constructor by position. The Parcel constructor takes one value per slot, in
 * the order writeToParcel writes them, with the AgeFormat nested as a Parcelable.
 */
package com.bratador.cubs.engine;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratador.cubs.content.CubsProvider;

/**
 * Represents the concise version of the {@link AbstractSchedule} class.
 */

public class ConciseSchedule extends AbstractSchedule implements Parcelable {

    public static final Creator CREATOR = new ConciseScheduleCreator();
    public ConciseSchedule(
            long id, String name, String expandedName, int sequence, AgeFormat ageFormat, String countryCode,
            String logoUrl, String website, String infoUrl) {
        super(id, name, expandedName, sequence, ageFormat, countryCode, logoUrl, website, infoUrl);
    }

    /**
     * Java evaluates super arguments left to right, so each read takes the next slot. The
     * AgeFormat is read with its own class's loader.
     */
    private ConciseSchedule(Parcel parcel) {
        super(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readParcelable(AgeFormat.class.getClassLoader()),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
        );
    }

    /**
     * The byte argument is unused; it only lets package code reach the private Parcel constructor.
     */
    ConciseSchedule(Parcel parcel, byte marker) {
        this(parcel);
    }

    /**
     * Loads one schedule by id. An id with no row throws IllegalArgumentException. The age format
     * is parsed from the "format" column by AgeFormat.parse.
     */
    public static ConciseSchedule load(long scheduleId, Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(CubsProvider.SCHEDULES_URI,
                String.valueOf(scheduleId)), null, null, null, null);

        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String expandedName = cursor.getString(cursor.getColumnIndex("expanded_name"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            AgeFormat ageFormat = AgeFormat.parse(cursor.getString(cursor.getColumnIndex("format")));
            String country = cursor.getString(cursor.getColumnIndex("country"));
            String url = cursor.getString(cursor.getColumnIndex("link"));
            String description = cursor.getString(cursor.getColumnIndex("desc"));
            String notes = cursor.getString(cursor.getColumnIndex("notes"));

            // The cursor is closed once all columns are read, and the missing-row branch also
            // closes it before throwing.
            cursor.close();

            // Columns are passed by position: type fills sequence, country fills countryCode, link
            // fills logoUrl, desc fills website and notes fills infoUrl.
            return new ConciseSchedule(
                    scheduleId,
                    name,
                    expandedName,
                    type,
                    ageFormat,
                    country,
                    url,
                    description,
                    notes
            );
        } else {
            cursor.close();
            throw new IllegalArgumentException("Invalid ID: " + scheduleId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the slot order the Parcel constructor reads, so changing one
        // requires the same change in the other.
        dest.writeLong(this.getId());
        dest.writeString(this.getName());
        dest.writeString(this.getDescription());
        dest.writeInt(this.getSequence());
        dest.writeParcelable(this.getAgeFormat(), 0);
        dest.writeString(this.getCountryCode());
        dest.writeString(this.getWebsite());
        dest.writeString(this.getLogoUrl());
        dest.writeString(this.getInfoUrl());
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "id=" + this.getId() +
                ", name='" + this.getName() + '\'' +
                ", expandedName='" + this.getDescription() + '\'' +
                ", type=" + this.getSequence() +
                ", format=" + this.getAgeFormat() +
                ", country='" + this.getCountryCode() + '\'' +
                ", url='" + this.getWebsite() + '\'' +
                ", description='" + this.getLogoUrl() + '\'' +
                ", notes='" + this.getInfoUrl() + '\'' +
                '}';
    }
}
