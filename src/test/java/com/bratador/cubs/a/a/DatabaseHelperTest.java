/*
 * Checks DatabaseHelper against a fresh Robolectric database. It covers the first open's table
 * contents, upgrades from every older version to version 7, and the refusal of a resource whose
 * root element is not a schedule. Each test gets a new helper and writable database from the field
 * initialisers. count and event read rows back with plain SQL.
 */
package com.bratador.cubs.a.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bratador.cubs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    /**
     * getWritableDatabase runs the creation for a new database, so the shipped files are loaded
     * before any test body runs.
     */
    private final SQLiteDatabase db = helper.getWritableDatabase();

    private long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(db, table, where);
    }

    /** repeat, repeat_interval, repeat_end_time, repeat_count, gender and months of one event. */
    private String event(int scheduleId, int id) {
        // Columns come back space-separated in this order. A null column is appended as the word
        // null, so a row reads like "1 1 null 4 null null".
        try (Cursor c = db.rawQuery("SELECT repeat, repeat_interval, repeat_end_time, repeat_count, gender, months"
                + " FROM events WHERE schedule_id = " + scheduleId + " AND id = " + id, null)) {
            StringBuilder row = new StringBuilder();
            // moveToFirst is checked on each pass. With no matching row the loop never runs, and
            // the result is an empty string.
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) {
                row.append(c.getString(i)).append(' ');
            }
            return row.toString().trim();
        }
    }

    @Test
    public void firstOpenCreatesTheTablesAndLoadsTheShippedFilesAsWritten() {
        // Nothing is shipped for the user tables: children and register start empty.
        assertEquals(0, count("children", null) + count("register", null));
        assertEquals(23, count("vaccines", null));
        assertEquals(1, count("vaccines", "id = 16 AND name = 'Influenza' AND protects = '14' AND dose = 500"));
        assertEquals(17, count("diseases", null));
        assertEquals(17, count("schedules", "id BETWEEN 1 AND 17"));
        assertEquals(124, count("events", null));
        assertEquals(8, count("events", "schedule_id = 1"));
        // These rows cover a counted repeat, a repeat with an end time, an event limited by gender
        // and one with a months range, each stored as the file gives it.
        assertEquals("1 1 null 4 null null", event(1, 6));
        assertEquals("1 12 216 null null null", event(3, 5));
        assertEquals("0 null null null 1 null", event(1, 8));
        assertEquals("0 null null null null 4-5", event(11, 8));
    }

    @Test
    public void upgradeFromEachOlderVersionAppendsTheLaterSchedulesAndReloadsVaccinesAndDiseases() {
        ContentValues row = new ContentValues();
        row.put("name", "old");
        db.insert("children", null, row);
        db.execSQL("INSERT INTO register (child_id) VALUES (1)");
        // Entry old - 1 is the highest schedule id that version old already had. Deleting every
        // schedule and event above it recreates that version's schedule set, so for version 3
        // everything above id 7 goes.
        int[] lastScheduleIdOfVersion = {5, 6, 7, 8, 10, 12}; // ids follow the order the files came in
        for (int old = 1; old <= 6; old++) {
            String[] newer = {String.valueOf(lastScheduleIdOfVersion[old - 1])};
            db.delete("schedules", "id > ?", newer);
            db.delete("events", "schedule_id > ?", newer);
            // Renaming every vaccine and disease to 'old' shows whether the upgrade reloads those
            // tables rather than keeping their rows.
            db.update("vaccines", row, null, null);
            db.update("diseases", row, null, null);
            // All six starting versions must end with the same 17 schedules and 124 events. So
            // each upgrade appends exactly the missing schedules, without duplicates.
            helper.onUpgrade(db, old, 7);
            assertEquals("from " + old, 17, count("schedules", null));
            assertEquals("from " + old, 124, count("events", null));
            assertEquals("from " + old, 23, count("vaccines", "name <> 'old'"));
            assertEquals("from " + old, 17, count("diseases", "name <> 'old'"));
        }
        // The user's child and register rows survive all six upgrades untouched.
        assertEquals(1, count("children", "name = 'old'"));
        assertEquals(1, count("register", null));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void aScheduleFileWhoseRootIsNotScheduleIsRefused() throws Throwable {
        // loadSchedule is private, so the test reaches it by reflection.
        Method loadSchedule = DatabaseHelper.class.getDeclaredMethod("loadSchedule", SQLiteDatabase.class, int.class);
        loadSchedule.setAccessible(true);
        try {
            // The vaccines resource is passed in as if it were a schedule file, to reach the
            // root-element check.
            loadSchedule.invoke(helper, db, R.raw.vaccines);
        } catch (InvocationTargetException e) {
            // Unwrapping the cause lets the expected UnsupportedOperationException reach JUnit,
            // instead of the reflection wrapper.
            throw e.getCause();
        }
    }
}
