/*
 * Loads one child by its id off the main thread and keeps the result for redelivery. deliverResult
 * routes through setChild, which caches the child and passes it on only while the loader is
 * started. onStartLoading redelivers the cache, registers one content observer on the children
 * uri, and forces a load when nothing is cached or a change was flagged. onReset drops both the
 * cache and the observer.
 */
package com.bratador.cubs.content;

import android.content.Context;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.Child;

public final class ChildLoader extends android.support.v4.content.AsyncTaskLoader {
    private final long childId;
    private Child child;
    private ContentChangeObserver observer;

    public ChildLoader(long childId, Context context) {
        super(context);
        this.childId = childId;
    }

    @Override
    public final void deliverResult(Object data) {
        setChild((Child) data);
    }
    
    private void setChild(Child child) {
        if (!isReset()) {
            this.child = child;
            if (isStarted()) {
                super.deliverResult(child);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
        // Delegates the read to Child.load; the result comes back through deliverResult.
        return Child.load(childId, getContext());
    }

    @Override
    protected final void onStartLoading() {
        if(child != null) {
            setChild(child);
        }
        if (observer == null) {
            observer = new ContentChangeObserver(this);
            getContext().getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (takeContentChanged() || child == null) {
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
        if (child != null) {
            child = null;
        }
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
