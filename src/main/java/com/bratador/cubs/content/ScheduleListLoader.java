package com.bratador.cubs.content;

import android.content.Context;
import android.database.Cursor;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.AgeFormat;
import com.bratador.cubs.engine.ConciseSchedule;

import java.util.ArrayList;

/**
 * Loads all schedules as a list of ConciseSchedule, ordered by country.
 */
public final class ScheduleListLoader extends android.support.v4.a.a_2 {
    private ArrayList schedules;
    private ContentChangeObserver observer;

    public ScheduleListLoader(Context context) {
        super(context);
    }

    @Override
    public final void a(Object data) {
        setSchedules((ArrayList) data);
    }
    
    private void setSchedules(ArrayList schedules) {
        if (!k) {
            this.schedules = schedules;
            if (i) {
                super.a(schedules);
            }
        }
    }

    @Override
    public final Object d() {
        Context context = h;
    	ArrayList schedules = new ArrayList();
        // "country" becomes the ORDER BY term. With no selection, every row is returned.
        Cursor cursor = context.getContentResolver().query(CubsProvider.SCHEDULES_URI, null, null, null, "country");
        // An empty table yields an empty list, never null.
        if(cursor.moveToFirst()) {
            do {
                // The schedules table keys on id, not on _id as children does.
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
    protected final void e() {
        if(schedules != null) {
            setSchedules(schedules);
        }
        if (observer == null) {
            observer = new ContentChangeObserver();
            h.getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        // Any cached list is handed over first. A new load starts when i() is true or nothing is
        // cached yet.
        if (i() || schedules == null) {
            f();
        }
    }

    @Override
    protected final void g() {
        b();
    }

    @Override
    protected final void h() {
        b();
        if (schedules != null) {
            schedules = null;
        }
        if (observer != null) {
            h.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
