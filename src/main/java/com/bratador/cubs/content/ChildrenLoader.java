package com.bratador.cubs.content;

import a.a.a.b_2;

import android.content.Context;
import android.database.Cursor;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.ConciseChild;

import java.util.ArrayList;

/**
 * Loads every children row as a list of ConciseChild and watches CHILDREN_URI with descendants.
 */
public final class ChildrenLoader extends android.support.v4.a.a_2 {
    private ArrayList children;
    private ContentChangeObserver observer;

    public ChildrenLoader(Context context) {
        super(context);
    }

    @Override
    public final void a(Object data) {
        setChildren((ArrayList) data);
    }
    
    private void setChildren(ArrayList children) {
        if (!k) {
            this.children = children;
            if (i) {
                super.a(children);
            }
        }
    }

    @Override
    public final Object d() {
    	Context context = h;
    	ArrayList children = new ArrayList();
        Cursor cursor = context.getContentResolver().query(CubsProvider.CHILDREN_URI, null, null, null, null);
        // An empty table skips the loop and yields an empty list, never null.
        if(cursor.moveToFirst()) {
            do {
            	// Columns are looked up by name on every row. The children table keys on _id.
            	children.add(new ConciseChild(cursor.getLong(cursor.getColumnIndex("_id")), 
            			cursor.getString(cursor.getColumnIndex("name")), 
            			b_2.a(cursor.getString(cursor.getColumnIndex("birthday"))), 
            			cursor.getInt(cursor.getColumnIndex("gender")), 
            			cursor.getLong(cursor.getColumnIndex("main_schedule_id")), 
            			cursor.getString(cursor.getColumnIndex("picture"))));
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row is copied into the list.
        cursor.close();
        return children;
    }

    @Override
    protected final void e() {
        if(children != null) {
            setChildren(children);
        }
        if (observer == null) {
            observer = new ContentChangeObserver();
            h.getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        // Any cached list is handed over first. A new load starts when i() is true or nothing is
        // cached yet.
        if (i() || children == null) {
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
        if (children != null) {
            children = null;
        }
        if (observer != null) {
            h.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
