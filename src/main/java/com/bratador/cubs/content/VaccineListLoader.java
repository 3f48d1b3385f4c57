/*
 * Builds the full vaccine list in the background, ordered by name, turning each row into a Vaccine
 * with its protected diseases loaded, its dosage and its side effects. Results pass through
 * setVaccines, which caches them unless reset and forwards them only while started. onStartLoading
 * redelivers the cache, registers one observer on the children uri, and reloads when nothing is
 * cached or a change was flagged. onReset clears the list and unregisters the observer.
 */
package com.bratador.cubs.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.Disease;
import com.bratador.cubs.engine.Dosage;
import com.bratador.cubs.engine.Vaccine;

import java.util.ArrayList;

public final class VaccineListLoader extends android.support.v4.content.AsyncTaskLoader {
    private ArrayList vaccines;
    private ContentChangeObserver observer;

    public VaccineListLoader(Context context) {
        super(context);
    }

    @Override
    public final void deliverResult(Object data) {
        setVaccines((ArrayList) data);
    }
    
    private void setVaccines(ArrayList vaccines) {
        if (!isReset()) {
            this.vaccines = vaccines;
            if (isStarted()) {
                super.deliverResult(vaccines);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
        Context context = getContext();
    	ArrayList vaccines = new ArrayList();
        Cursor cursor = context.getContentResolver().query(CubsProvider.VACCINES_URI, null, null, null, "name");
        if(cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Comma-separated ids of the diseases the vaccine protects against.
                String protects = cursor.getString(cursor.getColumnIndex("protects"));
                // Null or empty text leaves an empty array, so the vaccine gets no diseases.
                // Otherwise each comma piece must be bare digits: "3,7" gives {3, 7}, while "3, 7"
                // makes Long.valueOf throw a NumberFormatException on " 7".
                long[] protection = new long[0];
                if(protects != null && !TextUtils.isEmpty(protects)) {
                    String[] prot = protects.split(",");
                    protection = new long[prot.length];
                    for(int i = 0; i < prot.length; i++) {
                        protection[i] = Long.valueOf(prot[i]);
                    }
                }
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                int amount = cursor.getInt(cursor.getColumnIndex("dose"));
                int unit = cursor.getInt(cursor.getColumnIndex("unit"));
                int route = cursor.getInt(cursor.getColumnIndex("route"));
                String sideEffects = cursor.getString(cursor.getColumnIndex("side_effects"));
                // Side effects are split on semicolons, so "fever;rash" gives two entries and an
                // empty string gives one empty entry. The column must be non-null because split is
                // called on it directly.
                String[] sideEffectsArray = sideEffects.split(";");
                Disease[] diseases = new Disease[protection.length];
                // One Disease.load per protected id, in the order listed, so a vaccine protecting
                // against three diseases makes three lookups.
                for(int i = 0; i < protection.length; i++) {
                    diseases[i] = Disease.load(protection[i], context);
                }
                vaccines.add(new Vaccine(id, name, diseases, notes, new Dosage(amount, unit, route), sideEffectsArray));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vaccines;
    }

    @Override
    protected final void onStartLoading() {
        if(vaccines != null) {
            setVaccines(vaccines);
        }
        if (observer == null) {
            observer = new ContentChangeObserver(this);
            getContext().getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (takeContentChanged() || vaccines == null) {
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
        if (vaccines != null) {
            vaccines = null;
        }
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
