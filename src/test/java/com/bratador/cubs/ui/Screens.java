/*
 * Helpers shared by the UI tests: insert writes rows through the app's content provider, addChild
 * and registered use it to seed children and read register rows, openChild drives CubsActivity to
 * a child's events list, and row, tap and longPress scroll and touch list rows. Every wait is done
 * by advancing Robolectric's main looper clock with idle, so touches and loads run in order. The
 * provider must be started before insert or registered are called.
 */
package com.bratador.cubs.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.content.CubsProvider;
import com.bratador.cubs.engine.ConciseChild;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Rows stored as the app stores them (children of the NHS schedule, id 4), screens and touches. */
final class Screens {
    /**
     * Arguments alternate column name and value, and each value is stored as its toString, so a
     * DateTime goes in as ISO text and a number as digits; an odd count throws at the last name.
     * The table name replaces the path of CHILDREN_URI, and the new row id is parsed from the last
     * segment of the returned URI.
     */
    static long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1].toString());
        }
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CubsProvider.CHILDREN_URI.buildUpon().path(table).build(), values).getLastPathSegment());
    }

    static ConciseChild addChild(DateTime birthday) {
        // Stored with schedule 4 and gender 0; the returned ConciseChild carries the same values
        // so tests can open it.
        long id = insert("children", "name", "Ada", "birthday", birthday, "gender", 0, "main_schedule_id", 4);
        return new ConciseChild(id, "Ada", birthday, 0, 4, null);
    }

    /** One column of the child's register rows. */
    static List<String> registered(long childId, String column) {
        List<String> rows = new ArrayList<>();
        // Rows for the child sorted by _id, so in insertion order; try-with-resources closes the
        // cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CubsProvider.REGISTER_URI,
                new String[]{column}, "child_id = ?", new String[]{String.valueOf(childId)}, "_id")) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }

    /** Starts CubsActivity, taps the child in its list and opens the screen that the tap starts. */
    static EventsFragment openChild(ConciseChild child) throws InterruptedException {
        CubsActivity cubs = Robolectric.buildActivity(CubsActivity.class).setup().get();
        // Polls until the container holds ChildrenFragment and its list has rows, since the
        // children load after setup.
        Host.settle(() -> cubs.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChildrenFragment
                && ((ChildrenFragment) cubs.getSupportFragmentManager().findFragmentById(R.id.container)).adapter.getItemCount() > 0);
        ChildrenFragment children = (ChildrenFragment) cubs.getSupportFragmentManager().findFragmentById(R.id.container);
        int pos = 0;
        while (children.adapter.children.get(pos).id != child.id) pos++;
        tap(children.recyclerView, pos);
        // ChildActivity is built from the intent the tap made CubsActivity start.
        ChildActivity activity = Robolectric.buildActivity(ChildActivity.class,
                shadowOf(cubs).getNextStartedActivity()).setup().get();
        EventsFragment events = (EventsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Host.settle(() -> events.adapter.getItemCount() > 0);
        return events;
    }

    static void idle(long millis) {
        // Moves the main looper clock forward and runs each task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row at pos, scrolled into view. */
    static View row(RecyclerView list, int pos) {
        // Scrolling then idling lets the list lay out the row, since findViewByPosition finds only
        // laid-out rows.
        list.scrollToPosition(pos);
        idle(100);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    /** Touches the row at pos for holdMillis, then waits out the double-tap timeout. */
    private static void touch(RecyclerView list, int pos, long holdMillis) {
        View row = row(list, pos);
        // The row's centre, in the list's coordinates since the row's parent is the list.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time, and the idle between them sets the hold: 0 ms gives a
        // tap, 1000 ms outlasts the platform's long-press timeout.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    static void tap(RecyclerView list, int pos) {
        touch(list, pos, 0);
    }

    static void longPress(RecyclerView list, int pos) {
        touch(list, pos, 1000);
    }
}
