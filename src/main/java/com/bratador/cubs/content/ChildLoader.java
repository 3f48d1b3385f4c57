package com.bratador.cubs.content;

import android.content.Context;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.Child;

/**
 * Loads one Child by a fixed id and watches CHILDREN_URI with descendants, so a change there can
 * trigger a fresh load.
 */
public final class ChildLoader extends android.support.v4.a.a_2 {
    private final long childId;
    private Child child;
    private ContentChangeObserver observer;

    public ChildLoader(long childId, Context context) {
        super(context);
        this.childId = childId;
    }

    @Override
    public final void a(Object data) {
        setChild((Child) data);
    }
    
    private void setChild(Child child) {
        // The result is kept only while k is false, and is forwarded to super.a only when i is
        // also set.
        if (!k) {
            this.child = child;
            if (i) {
                super.a(child);
            }
        }
    }

    @Override
    public final Object d() {
        return Child.load(childId, h);
    }

    @Override
    protected final void e() {
        if(child != null) {
            setChild(child);
        }
        // The null check keeps a single registration however often e() runs. h() unregisters the
        // observer and clears the field, so the next e() registers again.
        if (observer == null) {
            observer = new ContentChangeObserver();
            h.getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (i() || child == null) {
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
        if (child != null) {
            child = null;
        }
        if (observer != null) {
            h.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
