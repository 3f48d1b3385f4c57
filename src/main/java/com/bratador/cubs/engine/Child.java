/*
 * Builds a full child record from the content provider: the child row, its main schedule, any
 * optional schedules, and the events of all of them, merged and sorted by EventDateComparator. A
 * Child also travels through a Parcel, so writeToParcel and the Parcel constructor must keep the
 * same field order. delete removes the child row and its register rows. describeAge formats the
 * age with the main schedule's AgeFormat instead of a new default one.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratador.cubs.content.CubsProvider;

import java.util.ArrayList;
import java.util.Collections;

/** Represents a child (ward) and the corresponding details. */
public class Child extends AbsChild implements Parcelable {

    public static final Creator CREATOR = new ChildCreator();
    public final ConciseSchedule mainSchedule;
    public final String picture;
    private final int gender;

    /** Optional schedules followed besides the main one. */
    private ArrayList optionalSchedules;

    private Child(long id, String name, DateTime birthday, int gender, String picture, ArrayList events, ConciseSchedule mainSchedule, ArrayList optionalSchedules) {
        super(events, id, name, birthday);

        this.gender = gender;
        this.picture = picture;
        this.mainSchedule = mainSchedule;
        this.optionalSchedules = optionalSchedules;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Events are read into the list
     * handed to super, which getEvents returns.
     */
    private Child(Parcel source) {
        super(new ArrayList(), source.readLong(), source.readString(), new DateTime(source.readString()));

        this.gender = source.readInt();
        this.picture = source.readString();
        source.readTypedList(super.getEvents(), ConciseEvent.CREATOR);
        this.mainSchedule = source.readParcelable(ConciseSchedule.class.getClassLoader());

        ArrayList optionalSchedules = new ArrayList();
        source.readTypedList(optionalSchedules, ConciseSchedule.CREATOR);
        this.optionalSchedules = optionalSchedules;
    }

    /**
     * The byte argument is unused; it only lets package code reach the private Parcel constructor.
     */
    Child(Parcel source, byte marker) {
        this(source);
    }

    public static Child load(long id, Context context) {
        ArrayList events = new ArrayList();

        Cursor cursor = context.getContentResolver().

                query(Uri.withAppendedPath(CubsProvider.CHILDREN_URI, String.valueOf(id)), null, null, null, null);

        // When there is no row for the id, the else branch closes the cursor and throws
        // IllegalArgumentException.
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            DateTime birthday = new DateTime(
                    cursor.getString(cursor.getColumnIndex("birthday")));
            int gender = cursor.getInt(cursor.getColumnIndex("gender"));
            String picture = cursor.getString(cursor.getColumnIndex("picture"));
            long main_schedule_id = cursor.getLong(cursor.getColumnIndex("main_schedule_id"));
            String optional_schedules = cursor.getString(cursor.getColumnIndex("optional_schedules"));

            // All columns are read before the cursor is closed, which happens ahead of the further
            // schedule and event queries.
            cursor.close();

            // A null or empty picture falls back to the name default_child_picture.
            if (picture == null || picture.equals("")) {
                picture = "default_child_picture";
            }

            ConciseSchedule mainSchedule = ConciseSchedule.load(main_schedule_id, context);
            // Events of the main schedule are computed from the birthday.
            events.addAll(EventQueries.loadConciseEvents(main_schedule_id, id, birthday, context));

            ArrayList optionalSchedules = new ArrayList();
            // Optional schedules are read only when the column matches the pattern; otherwise the
            // child has none. Entries are separated by ';' and have the form id:start, and each
            // schedule's events are computed from that start date rather than the birthday.
            if (!(optional_schedules == null) && optional_schedules.matches("\\d+:[\\d+[-\\d]]+[;\\d+:[\\d+[-\\d]]+]+")) {
                // We split the schedules
                for (String s_schedule : optional_schedules.split(";")) {
                    String[] split = s_schedule.split(":");
                    long scheduleId = Integer.valueOf(split[0]);
                    DateTime startDate = new DateTime(split[1]);

                    optionalSchedules.add(
                            ConciseSchedule.load(scheduleId, context));
                    events.addAll(EventQueries.loadConciseEvents(scheduleId, id, startDate, context));
                }
            }

            // The list is sorted once, after the events of every schedule are merged, so the order
            // holds across schedules.
            Collections.sort(events, new EventDateComparator());

            return new Child(id, name, birthday, gender, picture, events, mainSchedule, optionalSchedules);
        } else {
            cursor.close();
            throw new IllegalArgumentException("Id not found: " + id);
        }
    }

    /**
     * Returns the rows removed from the children URI plus the register rows with that child_id,
     * e.g. 1 + 1 = 2. A result of 0 means neither had a matching row.
     */
    public static int delete(long id, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int rows;

        rows = contentResolver.delete(Uri.withAppendedPath(CubsProvider.CHILDREN_URI,
                String.valueOf(id)), null, null);
        // Register rows are matched by the child_id selection, with the id bound as a selection
        // argument.
        rows += contentResolver.delete(CubsProvider.REGISTER_URI, " child_id = ?",
                new String[] { String.valueOf(id) });

        return rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final String describeAge(Context context) {
        return DateUtils.formatAge(
                getAge(),
                this.mainSchedule.getAgeFormat(),
                context
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // The birthday is written as its string form and parsed back with new DateTime when read.
        dest.writeString(this.birthday.toString());
        dest.writeInt(this.gender);
        dest.writeString(this.picture);
        // Events come before mainSchedule and optionalSchedules come last, which is the order the
        // Parcel constructor reads them.
        dest.writeTypedList(super.getEvents());
        dest.writeParcelable(this.mainSchedule, 0);
        dest.writeTypedList(this.optionalSchedules);
    }

}
