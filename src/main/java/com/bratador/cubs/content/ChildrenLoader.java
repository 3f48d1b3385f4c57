/*
 * Builds the list of all children from the provider's children table on a background thread, one
 * ConciseChild per row, and caches it for redelivery. The lifecycle matches the single-child
 * loader. Results pass through setChildren, and start redelivers the cache and reloads on a
 * flagged change or an empty cache. Stop cancels, and reset clears the list and unregisters the
 * observer.
 */
package com.bratador.cubs.content;

import org.joda.time.DateTime;

import android.content.Context;
import android.database.Cursor;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.ConciseChild;

import java.util.ArrayList;

public final class ChildrenLoader extends android.support.v4.content.AsyncTaskLoader {
    private ArrayList children;
    private ContentChangeObserver observer;

    public ChildrenLoader(Context context) {
        super(context);
    }

    @Override
    public final void deliverResult(Object data) {
        setChildren((ArrayList) data);
    }
    
    /**
     * A result arriving after reset is dropped; while stopped it is only cached, and the next
     * start hands it out.
     */
    private void setChildren(ArrayList children) {
        if (!isReset()) {
            this.children = children;
            if (isStarted()) {
                super.deliverResult(children);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
    	Context context = getContext();
    	ArrayList children = new ArrayList();
        // No projection, selection or sort order, so every column comes back in whatever row order
        // SQLite returns. An empty table yields an empty list, which is non-null and so is cached
        // rather than reloaded on each start.
        Cursor cursor = context.getContentResolver().query(CubsProvider.CHILDREN_URI, null, null, null, null);
        if(cursor.moveToFirst()) {
            do {
            	// The birthday column must hold text that DateTime.parse accepts; a malformed
            	// value throws during the load.
            	children.add(new ConciseChild(cursor.getLong(cursor.getColumnIndex("_id")), 
            			cursor.getString(cursor.getColumnIndex("name")), 
            			DateTime.parse(cursor.getString(cursor.getColumnIndex("birthday"))), 
            			cursor.getInt(cursor.getColumnIndex("gender")), 
            			cursor.getLong(cursor.getColumnIndex("main_schedule_id")), 
            			cursor.getString(cursor.getColumnIndex("picture"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return children;
    }

    @Override
    protected final void onStartLoading() {
        if(children != null) {
            setChildren(children);
        }
        if (observer == null) {
            observer = new ContentChangeObserver(this);
            getContext().getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (takeContentChanged() || children == null) {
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
        if (children != null) {
            children = null;
        }
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
