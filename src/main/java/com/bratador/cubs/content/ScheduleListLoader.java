/*
 * Reads every schedule from the provider in the background, sorted by country, into a list of
 * ConciseSchedule objects, and caches that list for redelivery. Results pass through setSchedules,
 * which keeps them only before reset and forwards them only while started. onStartLoading
 * redelivers the cache, registers one content observer on the children uri and its descendants,
 * and forces a load when nothing is cached or a change was flagged. onReset clears the list and
 * unregisters the observer.
 */
package com.bratador.cubs.content;

import android.content.Context;
import android.database.Cursor;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.AgeFormat;
import com.bratador.cubs.engine.ConciseSchedule;

import java.util.ArrayList;

public final class ScheduleListLoader extends android.support.v4.content.AsyncTaskLoader {
    private ArrayList schedules;
    private ContentChangeObserver observer;

    public ScheduleListLoader(Context context) {
        super(context);
    }

    @Override
    public final void deliverResult(Object data) {
        setSchedules((ArrayList) data);
    }
    
    private void setSchedules(ArrayList schedules) {
        if (!isReset()) {
            this.schedules = schedules;
            if (isStarted()) {
                super.deliverResult(schedules);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
        Context context = getContext();
    	ArrayList schedules = new ArrayList();
        // Passing country as sortOrder orders rows by that column; the null projection brings
        // every column the constructor reads below.
        Cursor cursor = context.getContentResolver().query(CubsProvider.SCHEDULES_URI, null, null, null, "country");
        if(cursor.moveToFirst()) {
            do {
                // Columns are looked up by name, so the schedules table must have each one, and
                // AgeFormat.parse turns the format text into an AgeFormat. An empty table returns
                // an empty, non-null list.
                schedules.add(new ConciseSchedule(cursor.getLong(cursor.getColumnIndex("id")), 
                        cursor.getString(cursor.getColumnIndex("name")), 
                        cursor.getString(cursor.getColumnIndex("expanded_name")), 
                        cursor.getInt(cursor.getColumnIndex("type")),
                        AgeFormat.parse(cursor.getString(cursor.getColumnIndex("format"))), 
                        cursor.getString(cursor.getColumnIndex("country")), 
                        cursor.getString(cursor.getColumnIndex("link")), 
                        cursor.getString(cursor.getColumnIndex("desc")),
                        cursor.getString(cursor.getColumnIndex("notes"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return schedules;
    }

    @Override
    protected final void onStartLoading() {
        if(schedules != null) {
            setSchedules(schedules);
        }
        if (observer == null) {
            observer = new ContentChangeObserver(this);
            getContext().getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (takeContentChanged() || schedules == null) {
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
        if (schedules != null) {
            schedules = null;
        }
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
