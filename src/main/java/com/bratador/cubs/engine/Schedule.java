/*
 * A schedule with its list of events that can travel through a Parcel. The parcel constructor
 * reads the fields in the order writeToParcel writes them, with the age format as a nested
 * Parcelable and the events as a typed list of ScheduleEvent.
 */
package com.bratador.cubs.engine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Schedule extends AbstractSchedule implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Schedule> CREATOR = new ScheduleCreator();

    /**
     * Raw list; writeTypedList and ScheduleEvent.CREATOR need its elements to be ScheduleEvent for
     * a round trip.
     */
    public final ArrayList events;

    public Schedule(long id, String name, String description, int sequence, AgeFormat ageFormat,
                    String countryCode, String website, String logoUrl, String infoUrl, ArrayList events) {
        super(id, name, description, sequence, ageFormat, countryCode, website, logoUrl, infoUrl);
        this.events = events;
    }

    public Schedule(Parcel in) {
        super(in.readLong(), in.readString(), in.readString(), in.readInt(),
                (AgeFormat) in.readParcelable(AgeFormat.class.getClassLoader()),
                in.readString(), in.readString(), in.readString(), in.readString());
        events = in.createTypedArrayList(ScheduleEvent.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(getDescription());
        dest.writeInt(getSequence());
        dest.writeParcelable(getAgeFormat(), 0);
        dest.writeString(getCountryCode());
        // Writes getWebsite's result, so the parcelled copy holds the address with its http scheme
        // added.
        dest.writeString(getWebsite());
        dest.writeString(getLogoUrl());
        dest.writeString(getInfoUrl());
        dest.writeTypedList(events);
    }
}
