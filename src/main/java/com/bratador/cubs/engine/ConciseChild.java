/*
 * A light child record with id, name, birthday, gender, schedule id and picture but no events. It
 * can be built from a ChildDue and passed through a Parcel.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import android.os.Parcel;
import android.os.Parcelable;

public class ConciseChild extends BaseChild implements Parcelable {

    public static final Creator CREATOR = new ConciseChildCreator();
    public final long scheduleId;
    public final String picture;
    public final int gender;

    public ConciseChild(long id, String name, DateTime birthday, int gender, long scheduleId, String picture) {
        super(id, name, birthday);

        this.gender = gender;
        this.scheduleId = scheduleId;
        this.picture = picture;
    }

    /**
     * Must read in the order writeToParcel writes: id, name, birthday string, gender, scheduleId,
     * picture.
     */
    private ConciseChild(Parcel source) {
        super(source.readLong(), source.readString(), new DateTime(source.readString()));

        this.gender = source.readInt();
        this.scheduleId = source.readLong();
        this.picture = source.readString();
    }

    ConciseChild(Parcel source, byte marker) {
        this(source);
    }

    /**
     * Copies the identifying fields of a ChildDue and drops its events.
     */
    public static ConciseChild fromChildDue(ChildDue due) {
        return new ConciseChild(
                due.id,
                due.name,
                due.birthday,
                due.gender,
                due.scheduleId,
                due.picture
        );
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
        dest.writeInt(this.gender);
        dest.writeLong(this.scheduleId);
        dest.writeString(this.picture);
    }
}
