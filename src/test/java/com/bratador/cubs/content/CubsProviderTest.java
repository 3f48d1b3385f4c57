/*
 * Exercises CubsProvider through the application's ContentResolver after Host has registered it.
 * One test walks every table through getType, item and directory queries, updates and deletes.
 * Another checks that unknown or unsupported uris raise IllegalArgumentException and that a
 * refused insert raises SQLException. A third records which uris content observers hear. Each test
 * starts from the shipped database, so for example schedule 1 has 8 events.
 */
package com.bratador.cubs.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.bratador.cubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bratador.cubs.content.CubsProvider.CHILDREN_URI;
import static com.bratador.cubs.content.CubsProvider.REGISTER_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class CubsProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Host.startProvider();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Uri uri(String path) {
        // Builds a uri under the provider's authority; for example, uri("register/2") ends in
        // /register/2.
        return Uri.parse("content://" + CubsProvider.AUTHORITY + "/" + path);
    }

    private static ContentValues values(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    private int count(Uri uri, String selection) {
        // A null projection returns all columns; only the row count is used.
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void everyDeclaredUriServesItsTypeQueryUpdateAndDelete() {
        // The schedule-events path with a schedule id answers as a directory and returns that
        // schedule's 8 events.
        assertEquals("vnd.android.cursor.dir/vnd.cubs.events_dir", resolver.getType(uri("schedules/events/1")));
        assertEquals(8, count(uri("schedules/events/1"), null));
        for (String name : new String[]{"Ann", "Bob"}) {
            resolver.insert(CHILDREN_URI, values("name", name));
            // Each register row gets its date set to the child's name, so register holds rows 1
            // and 2.
            resolver.insert(REGISTER_URI, values("date", name));
        }
        for (String table : new String[]{"diseases", "schedules", "vaccines"}) {
            // Inserting id 99 gives each of these tables a row that an item uri ending in /99 can
            // reach.
            resolver.insert(uri(table), values("id", "99")); // keyed on id, unlike its _id
        }
        // Each case holds, in order: the table, the directory type suffix, the item type suffix,
        // the item path, the column to change and the number of rows the item uri matches.
        String[] cases = {"children children_dir child /1 name 1", "register entries_dir entry /1 date 1",
                "diseases diseases_dir disease /99 name 1", "events events_dir event /7 vaccine_ids 16",
                "schedules schedules_dir schedule /99 name 1", "vaccines vaccines_dir vaccine /99 name 1"};
        for (String line : cases) {
            String[] c = line.split(" ");
            Uri dir = uri(c[0]);
            Uri item = uri(c[0] + c[3]);
            int rows = Integer.parseInt(c[5]);
            // all is the row count before any change, so the directory update must touch every row
            // except the rows the item update set to 'a'.
            int all = count(dir, null);
            assertEquals(c[0], "vnd.android.cursor.dir/vnd.cubs." + c[1], resolver.getType(dir));
            assertEquals(c[0], "vnd.android.cursor.item/vnd.cubs." + c[2], resolver.getType(item));
            assertEquals(c[0], rows, count(item, null));
            // An item update uses the id alone; an item delete ANDs the selection, kept in parentheses.
            assertEquals(c[0], rows, resolver.update(item, values(c[4], "a"), "1 = 0", null));
            assertEquals(c[0], all - rows, resolver.update(dir, values(c[4], "b"), c[4] + " <> ?", new String[]{"a"}));
            // The selection is ANDed with the id, and the item now holds 'a', so nothing matches.
            assertEquals(c[0], 0, resolver.delete(item, c[4] + " <> 'a'", null));
            // The OR stays inside the parentheses, so only the item's rows are deleted, not the
            // whole table.
            assertEquals(c[0], rows, resolver.delete(item, c[4] + " = 'a' OR 1", null));
            // After the item delete no row holds 'a', so the directory delete removes nothing.
            assertEquals(c[0], 0, resolver.delete(dir, c[4] + " = ?", new String[]{"a"}));
        }
    }

    @Test
    public void anUnknownUriOrAFailedInsertThrows() {
        Uri unknown = uri("parents");
        ContentValues values = values("name", "x");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        // SCHEDULE_EVENTS_URI is refused for queries, and the schedule-events path with an id is
        // refused for inserts.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(CubsProvider.SCHEDULE_EVENTS_URI, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri("schedules/events/1"), values));
        // An insert that the database refuses, here a vaccine with id 1, surfaces as SQLException.
        assertThrows(SQLException.class, () -> resolver.insert(CubsProvider.VACCINES_URI, values("id", "1")));
    }

    @Test
    public void changesReachAnObserverOnChildrenAsTheCommentsState() {
        List<Uri> heard = new ArrayList<>();
        List<Uri> heardOnRegister = new ArrayList<>();
        resolver.registerContentObserver(CHILDREN_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // With a null handler, onChange runs during the notifying call, so the lists are
                // already filled when each resolver call returns.
                heard.add(uri);
            }
        });
        resolver.registerContentObserver(REGISTER_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heardOnRegister.add(uri);
            }
        });
        // An insert into any table returns and notifies its own row and notifies children too;
        // updates and deletes notify the uri they were sent on, even when no row changed.
        resolver.insert(REGISTER_URI, values("date", "d"));
        Uri entry = resolver.insert(REGISTER_URI, values("date", "e"));
        // The second register row gets id 2, and the returned uri points at that row.
        assertEquals(uri("register/2"), entry);
        resolver.update(uri("vaccines/1"), values("name", "x"), null, null);
        resolver.delete(uri("register/2"), null, null);
        resolver.update(uri("children/9"), values("name", "x"), null, null);
        resolver.delete(uri("children/9"), null, null);
        // The children observer hears both inserts, plus the update and delete sent to children/9,
        // although no row was changed. The vaccines update reaches neither observer.
        assertEquals(Arrays.asList(CHILDREN_URI, CHILDREN_URI, uri("children/9"), uri("children/9")), heard);
        // The register observer hears each inserted row, and then the delete sent to register/2.
        assertEquals(Arrays.asList(uri("register/1"), entry, entry), heardOnRegister);
    }
}
