package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A subclass of {@link AbsChild}. Represents a Child who is due for vaccinations.
 */
public class ChildDue extends AbsChild implements Parcelable {
    
    public static final Creator CREATOR = new ChildDueCreator();

    final String picture;

    final long scheduleId;

    final int gender;

    private ChildDue(ArrayList events, long id, String name, DateTime birthday, long scheduleId, int gender,
                     String picture) {
        super(events, id, name, birthday);

        this.scheduleId = scheduleId;
        this.gender = gender;
        this.picture = picture;
    }

    /**
     * Reads scheduleId before gender, as writeToParcel writes them. ConciseChild uses the opposite
     * order, so the two parcels are not interchangeable.
     */
    private ChildDue(Parcel source) {
        super(new ArrayList(), source.readLong(), source.readString(), new DateTime(source.readString()));
        this.scheduleId = source.readLong();
        this.gender = source.readInt();
        this.picture = source.readString();
        source.readTypedList(super.getEvents(), ConciseEvent.CREATOR);
    }

    /**
     * The marker is never read. It only separates this overload from the private constructor.
     */
    ChildDue(Parcel source, byte marker) {
        this(source);
    }
    
    /**
     * Constructs an instance of this class for the given child. The {@link ConciseEvent} objects are
     * loaded from the given schedule; events with status 0 or 2 are dropped.
     * 
     * @param id of the {@link Child}.
     * @param context {@code Context}
     * @return a new instance
     */
    public static ChildDue loadDue(long id, String name, DateTime birthday, long scheduleId, int gender,
                                   String picture, Context context) {
        // Events are due from the birthday on the given schedule.
        ArrayList events = EventQueries.loadConciseEvents(scheduleId, id, birthday, context);

        Collections.sort(events, new EventDateComparator());

        // Removing through the iterator keeps the remaining events in sorted order and avoids
        // ConcurrentModificationException.
        Iterator it = events.iterator();
        while (it.hasNext()) {
            ConciseEvent ce = (ConciseEvent) it.next();
            
            if (ce.getStatus() != 0 && ce.getStatus() != 2) {
                continue;
            } else {
                it.remove();
            }
        }

        return new ChildDue(events, id, name, birthday, scheduleId, gender, picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.birthday.toString());
        dest.writeLong(this.scheduleId);
        dest.writeInt(this.gender);
        dest.writeString(this.picture);
        dest.writeTypedList(super.getEvents());
    }
    
}
