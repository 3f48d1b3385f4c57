/*
 * A schedule's fixed event definition: a duration, period, dose position, mandatory flag, repeat
 * rule and concise vaccines. formatPeriod and formatVaccineNames turn it into display text from
 * string resources. The parcel path writes and reads the fields in one shared order, with the
 * repeat nested as a Parcelable and the vaccines as a typed array.
 */
package com.bratador.cubs.engine;

import org.joda.time.Period;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratador.cubs.R;

/**
 * Encapsulates the details of the event which are constant within a schedule.
 * To be specific, it does NOT contain the actual date the entry was made.
 */
public class ScheduleEvent extends AbstractRecord implements Parcelable {

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ScheduleEvent> CREATOR = new ScheduleEventCreator();

    public final Repeat repeat;
    private final Period duration;
    public final boolean mandatory;
    ConciseVaccine[] vaccines;

    public ScheduleEvent(long id, long scheduleId, Period period, int doseNumber, int doseCount,
                         Period duration, boolean mandatory, Repeat repeat, ConciseVaccine[] vaccines) {
        super(id, scheduleId, period, doseNumber, doseCount);
        this.duration = duration;
        this.mandatory = mandatory;
        this.repeat = repeat;
        this.vaccines = vaccines;
    }

    private ScheduleEvent(Parcel p) {
        // Reads in the order writeToParcel writes: id, schedule id, period, dose number, dose
        // count, duration, mandatory flag as 1 or 0, repeat, then vaccines.
        super(p.readLong(), p.readLong(), Period.parse(p.readString()), p.readInt(), p.readInt());
        this.duration = Period.parse(p.readString());
        this.mandatory = (p.readInt() == 1);
        this.repeat = p.readParcelable(Repeat.class.getClassLoader());
        this.vaccines = (ConciseVaccine[]) p.createTypedArray(ConciseVaccine.CREATOR);
    }

    ScheduleEvent(Parcel p, byte ignored) {
        this(p);
    }

    /**
     * Formats the duration, or the range from the duration to the duration plus the period.
     */
    public final String formatPeriod(Context context) {
        // Period.plus adds field by field, so a duration of P6W and a period of P2W give P8W, a
        // range from six to eight weeks. A zero period leaves the two equal, and only one value is
        // formatted.
        Period d2 = this.duration.plus(this.getPeriod());

        if (this.duration.equals(d2))
            return DateUtils.formatPeriod(this.duration, context);
        else
            return context.getString(R.string.formatted_period,
                    DateUtils.formatPeriod(this.duration, context),
                    DateUtils.formatPeriod(d2, context));
    }

    public final String formatVaccineNames(Context context) {
        final StringBuilder names = new StringBuilder();
        final String seperator_multi = context.getString(R.string.seperator_multi);
        final String seperator_double = context.getString(R.string.seperator_double);

        // Names are joined with seperator_multi after every name except the last two and
        // seperator_double before the last name; A, B, C gives A, multi, B, double, C. One vaccine
        // gives just its name, and an empty array gives an empty string.
        for (int i = 0; i < vaccines.length; i++) {
            names.append(vaccines[i].getName());
            if (i < vaccines.length - 2) {
                names.append(seperator_multi);
            } else if (i == vaccines.length - 2) {
                names.append(seperator_double);
            } else if (i == vaccines.length - 1) {
                //Last
                break;
            } else
            //This shouldn't be reached
            {
                throw new IndexOutOfBoundsException();
            }
        }

        return names.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(getScheduleId());
        dest.writeString(getPeriod().toString());
        dest.writeInt(getDoseNumber());
        dest.writeInt(getDoseCount());
        dest.writeString(duration.toString());
        dest.writeInt(mandatory ? 1 : 0);
        dest.writeParcelable(repeat, 0);
        dest.writeTypedArray(vaccines, 0);
    }
}
