/*
 * Loads one schedule with its events in the background: a provider query on schedules/<id>
 * supplies the schedule's own columns, then EventQueries.loadScheduleEvents supplies its event
 * list, and both go into a Schedule. The result is cached and delivered through setSchedule only
 * while the loader is started. onStartLoading redelivers the cache, registers a single observer on
 * the children uri, and reloads when nothing is cached or a change was flagged; onReset clears
 * both.
 */
package com.bratador.cubs.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.AgeFormat;
import com.bratador.cubs.engine.EventQueries;
import com.bratador.cubs.engine.Schedule;

import java.util.ArrayList;

public final class ScheduleLoader extends android.support.v4.content.AsyncTaskLoader {
	private final long scheduleId;
    private Schedule schedule;
    private ContentChangeObserver observer;

    public ScheduleLoader(long scheduleId, Context context) {
        super(context);
        this.scheduleId = scheduleId;
    }

    @Override
    public final void deliverResult(Object data) {
        setSchedule((Schedule) data);
    }

    private void setSchedule(Schedule schedule) {
        if (!isReset()) {
            this.schedule = schedule;
            if (isStarted()) {
                super.deliverResult(schedule);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
        long scheduleId = this.scheduleId;
        Context context = getContext();
        // Item uri: id 5 gives .../schedules/5, which the provider turns into an id=5 condition.
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(CubsProvider.SCHEDULES_URI, String.valueOf(scheduleId)), null, null, null, null);
        // When no row has the id, the cursor is closed before throwing, so the failed load leaves
        // no cursor open.
        if(!cursor.moveToFirst()) {
            cursor.close();
            throw new IllegalArgumentException("Invalid ID: " + scheduleId);
        }
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String expandedName = cursor.getString(cursor.getColumnIndex("expanded_name"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        AgeFormat ageFormat = AgeFormat.parse(cursor.getString(cursor.getColumnIndex("format")));
        String country = cursor.getString(cursor.getColumnIndex("country"));
        String link = cursor.getString(cursor.getColumnIndex("link"));
        String description = cursor.getString(cursor.getColumnIndex("desc"));
        String notes = cursor.getString(cursor.getColumnIndex("notes"));
        // The cursor is closed before the events query starts, so only one cursor is open at a
        // time.
        cursor.close();

        ArrayList events = EventQueries.loadScheduleEvents(scheduleId, context);

        // The constructor's id is reused rather than read from the row, since the query already
        // matched on it.
        return new Schedule(scheduleId, name, expandedName, type, ageFormat, country, link, description, notes, events);
    }

    @Override
    protected final void onStartLoading() {
        if(schedule != null) {
            setSchedule(schedule);
        }
        if (observer == null) {
            observer = new ContentChangeObserver(this);
            getContext().getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (takeContentChanged() || schedule == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        cancelLoad();
        if (schedule != null) {
            schedule = null;
        }
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
