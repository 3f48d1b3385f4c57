/*
 * Writes each Parcelable record the app defines to a Parcel, reads it back through its CREATOR,
 * and checks that every written byte was read and that every field matches. The comparison walks
 * fields by reflection through the app's own class chain, nested arrays and collections, and
 * compares JDK and Joda values and nulls with equals. The records come from a provider seeded with
 * one child and one register row, plus the shipped schedules and vaccines.
 */
package com.bratador.cubs.engine;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratador.cubs.Host;
import com.bratador.cubs.content.CubsProvider;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {
    /** Compares every field the app's classes declare, into nested records, arrays and lists. */
    private static void assertSameValues(String path, Object expected, Object actual) throws Exception {
        // A null expected value gets an empty type name, so it falls into the equals branch below.
        String type = expected == null ? "" : expected.getClass().getName();
        // Leaves are compared with equals, and the path names the field that differed, for example
        // a path such as name.field[0].
        if (type.isEmpty() || type.startsWith("java.lang.") || type.startsWith("org.joda.")) {
            assertEquals(path, expected, actual);
            return;
        }
        // Collections are compared as arrays, and the array branch checks length first so that
        // Array.get on the copy stays in range.
        if (expected instanceof Collection) {
            assertSameValues(path, ((Collection<?>) expected).toArray(), ((Collection<?>) actual).toArray());
        } else if (expected.getClass().isArray()) {
            assertEquals(path, Array.getLength(expected), Array.getLength(actual));
            for (int i = 0; i < Array.getLength(expected); i++) {
                assertSameValues(path + "[" + i + "]", Array.get(expected, i), Array.get(actual, i));
            }
        }
        // Walks up the superclass chain while the class is in the app's package, so inherited
        // fields are checked but platform base classes are not; arrays and collections have class
        // names outside that package and are not walked here.
        for (Class<?> c = expected.getClass(); c.getName().startsWith("com.bratador"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Private fields must be made accessible before reflection can read them.
                    field.setAccessible(true);
                    assertSameValues(path + "." + field.getName(), field.get(expected), field.get(actual));
                }
            }
        }
    }

    /** Writes the value, reads it back through its CREATOR to the last byte, and compares. */
    private static void roundTrip(Object value, Parcelable.Creator<?> creator) throws Exception {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) value).writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise createFromParcel would start after the written data.
        parcel.setDataPosition(0);
        Object copy = creator.createFromParcel(parcel);
        String name = value.getClass().getSimpleName();
        // The read position must equal the data size, so a reader that takes fewer or more bytes
        // than were written fails here.
        assertEquals(name, parcel.dataSize(), parcel.dataPosition());
        assertSameValues(name, value, copy);
    }

    @Test
    public void parcelledRecordsComeBackWithTheirValuesAndDates() throws Exception {
        Host.startProvider();
        Context context = RuntimeEnvironment.getApplication();
        DateTime birthday = DateTime.now().withTimeAtStartOfDay().minusYears(2);
        ContentValues values = new ContentValues();
        values.put("name", "Ann");
        values.put("birthday", birthday.toString());
        values.put("gender", 0);
        values.put("picture", "ann.png");
        values.put("main_schedule_id", 1);
        context.getContentResolver().insert(CubsProvider.CHILDREN_URI, values);
        values.clear();
        values.put("child_id", 1);
        values.put("schedule_id", 1);
        values.put("event_id", 1);
        values.put("date", birthday.plusDays(2).toString());
        // One register row for child 1 and event 1, two days after birth, so the child's first
        // event loads as completed.
        context.getContentResolver().insert(CubsProvider.REGISTER_URI, values);

        Child child = Child.load(1, context);
        Vaccine vaccine = Vaccine.loadById(1, context);
        roundTrip(child, Child.CREATOR);
        roundTrip(child.getEvents().get(0), ConciseEvent.CREATOR); // completed by the register row
        roundTrip(new Event(2, 1, new Interval(birthday, birthday.plusWeeks(6)), Period.days(3), 3, 7,
                new ArrayList<>(Collections.singletonList(vaccine)), 1, true, birthday.plusWeeks(7)), Event.CREATOR);
        ScheduleEvent scheduleEvent = (ScheduleEvent) EventQueries.loadScheduleEvents(1, context).get(1);
        // An event built from a schedule row alone, with no birth date to place it.
        Event fromSchedule = EventQueries.toEvent(scheduleEvent, context); // it has no child interval
        roundTrip(fromSchedule, Event.CREATOR);
        // Two conversions of the same row must be equal and hash alike, so equality compares
        // values and not identity.
        assertEquals(fromSchedule, EventQueries.toEvent(scheduleEvent, context));
        assertEquals(fromSchedule.hashCode(), EventQueries.toEvent(scheduleEvent, context).hashCode());
        roundTrip(ChildDue.loadDue(1, "Ann", birthday, 1, 0, "ann.png", context), ChildDue.CREATOR);
        roundTrip(new Schedule(1, "IAP", "Indian", 0, new AgeFormat(1, 4, 2), "IN", "https://iapindia.org/", "logo", "info",
                EventQueries.loadScheduleEvents(1, context)), Schedule.CREATOR);
        roundTrip(child.mainSchedule, ConciseSchedule.CREATOR);
        roundTrip(new Entry(4, 1, 3, 2, birthday.plusWeeks(7)), Entry.CREATOR);
        roundTrip(Register.loadForChild(1, 3, context), Register.CREATOR);
        roundTrip(vaccine, Vaccine.CREATOR);
        roundTrip(Disease.load(1, context), Disease.CREATOR);
        roundTrip(new AgeFormat(1, 4, 2), AgeFormat.CREATOR);
    }
}
