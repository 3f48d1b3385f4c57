/*
 * An ArrayList of register entries for one child and schedule that can also be parcelled.
 * loadForChild builds it from the register content provider, one Entry per cursor row. The parcel
 * path writes the two ids and then the entries, and reads them back in the same order.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratador.cubs.content.CubsProvider;

import java.util.ArrayList;

class Register extends ArrayList<Entry> implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Register> CREATOR = new RegisterCreator();

    private final long childId;
    private final long scheduleId;

    private Register(ArrayList<Entry> entries, long childId, long scheduleId) {
        super(entries);
        this.childId = childId;
        this.scheduleId = scheduleId;
    }

    public static Register loadForChild(long childId, long scheduleId, Context context) {
        final String[] projection = new String[]{"child_id", "schedule_id", "event_id", "date", "_id"};
        // Only the child id filters the query. scheduleId is stored on the result but does not
        // narrow the rows, so entries from every schedule of the child are included; child 7, for
        // example, gives selection argument "7".
        final String selection = "child_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(childId)};

        Cursor s = context.getContentResolver().query(CubsProvider.REGISTER_URI, projection, selection, selectionArgs, null);
        ArrayList<Entry> sl = new ArrayList<Entry>();

        Register register = null;
        // With no rows the method returns null, not an empty register.
        if (s.moveToFirst()) {
            do {
                // schedule_id and event_id are read as int and widened to long, and DateTime
                // parses the date column from its text.
                Entry schedule = new Entry(
                        s.getLong(s.getColumnIndex("_id")),
                        s.getLong(s.getColumnIndex("child_id")),
                        s.getInt(s.getColumnIndex("schedule_id")),
                        s.getInt(s.getColumnIndex("event_id")),
                        new DateTime(s.getString(s.getColumnIndex("date"))));

                sl.add(schedule);

            } while (s.moveToNext());

            register = new Register(sl, childId, scheduleId);
        }

        s.close();
        return register;
    }

    private Register(Parcel p) {
        childId = p.readLong();
        scheduleId = p.readLong();
        // The implicit super call leaves the list empty, so readTypedList fills it with Entry
        // objects after the two ids have been read.
        this.readFromParcel(p);
    }

    Register(Parcel p, byte ignored) {
        this(p);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(childId);
        dest.writeLong(scheduleId);
        dest.writeTypedList(this);
    }

    private void readFromParcel(Parcel parcel) {
        parcel.readTypedList(this, Entry.CREATOR);
    }
}
