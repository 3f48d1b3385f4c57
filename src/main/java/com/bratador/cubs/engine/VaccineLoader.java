/*
 * Builds vaccines from the vaccines content provider. loadVaccine reads one row for the first id
 * and returns either a ConciseVaccine, which keeps the disease ids and the remaining ids as
 * sub-vaccines, or a full Vaccine whose disease ids are each loaded through Disease.load.
 * loadVaccines parses id strings and hands each one to ConciseVaccine.load or loadAll.
 */
package com.bratador.cubs.engine;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bratador.cubs.content.CubsProvider;

import java.util.Arrays;

public final class VaccineLoader {

    static AbstractVaccine loadVaccine(long[] ids, boolean concise, Context context) {

        // Only ids[0] selects the row, so ids must hold at least one element.
        final Uri url = Uri.withAppendedPath(CubsProvider.VACCINES_URI, String.valueOf(ids[0]));
        Cursor s = context.getContentResolver().query(url, null, null, null, null);

        if (!s.moveToFirst()) {
            s.close();
            throw new IllegalArgumentException("Invalid ids : " + Arrays.toString(ids));
        }

        final long[] subVaccines;
        if (ids.length > 1) {
            // Ids after the first become sub-vaccines, which only the concise branch uses; for
            // example, {4, 7, 9} gives {7, 9}.
            subVaccines = Arrays.copyOfRange(ids, 1, ids.length);
        } else {
            subVaccines = new long[0];
        }

        final String name = s.getString(s.getColumnIndex("name"));
        final String sprotects = s.getString(s.getColumnIndex("protects"));
        // protects stays empty when the column has no value
        final long[] protects;

        if ((sprotects == null) || TextUtils.isEmpty(sprotects)) {
            protects = new long[0];
        } else {
            // A value such as 3,5 gives {3, 5}; any part that is not a plain number makes
            // Long.valueOf throw NumberFormatException.
            final String[] tprotects = sprotects.split(",");
            protects = new long[tprotects.length];
            for (int i = 0; i < tprotects.length; i++) {
                protects[i] = Long.valueOf(tprotects[i]);
            }
        }

        final String notes = s.getString(s.getColumnIndex("notes"));

        final int dose = s.getInt(s.getColumnIndex("dose"));
        final int unit = s.getInt(s.getColumnIndex("unit"));
        final int route = s.getInt(s.getColumnIndex("route"));

        // String.split drops trailing empty parts, so a;b; gives {a, b}, while an empty column
        // gives one element holding an empty string.
        final String[] sideEffects = s.getString(s.getColumnIndex("side_effects")).split(";");

        s.close();
        final AbstractVaccine vaccine;

        if (concise) {
            vaccine = new ConciseVaccine(
                    ids[0], name, protects, notes, new Dosage(dose, unit, route),
                    sideEffects, subVaccines);
        } else {
            Disease[] d = new Disease[protects.length];
            for (int i = 0; i < protects.length; i++) {
                d[i] = Disease.load(protects[i], context);
            }

            vaccine = new Vaccine(
                    ids[0], name, d, notes, new Dosage(dose, unit, route), sideEffects);
        }

        return vaccine;
    }

    static ConciseVaccine[] loadVaccines(String[] tids, Context context) {
        ConciseVaccine[] output = new ConciseVaccine[tids.length];

        for (int o = 0; o < tids.length; o++) {
            // String.matches needs the whole string to fit: 12/15 goes to loadAll with {12, 15},
            // 12 goes to load, and 12/ or a letter throws UnsupportedOperationException.
            if (tids[o].matches("\\d+(/\\d+)+")) {
                String[] strings = tids[o].split("/");
                long[] vids = new long[strings.length];
                for (int s = 0; s < strings.length; s++) {
                    vids[s] = Long.valueOf(strings[s]);
                }

                output[o] = ConciseVaccine.loadAll(vids, context);
            } else if (tids[o].matches("\\d+")) {
                output[o] = ConciseVaccine.load(Long.valueOf(tids[o]), context);
            } else {
                throw new UnsupportedOperationException("Invalid vaccine id: " + tids[o]);
            }
        }

        return output;
    }

}
