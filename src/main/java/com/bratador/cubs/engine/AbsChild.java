/*
 * Base for children that carry a list of events, stored as the same list object that is passed in
 * and returned by getEvents. It joins the vaccine names of those events into one readable string,
 * using separators taken from string resources.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import android.content.Context;

import com.bratador.cubs.R;

import java.util.ArrayList;
import java.util.Collections;

abstract class AbsChild extends BaseChild {

    private ArrayList events;

    AbsChild(ArrayList events, long id, String name, DateTime birthday) {
        super(id, name, birthday);

        this.events = events;
    }

    /**
     * The Child and ChildDue Parcel constructors hand an empty list to super and then fill it
     * through this getter, so it must return the stored list itself.
     */
    public ArrayList getEvents() {
        return this.events;
    }

    public String describeVaccines(Context context) {
        // With exactly one event, that event's own join is used. With zero events, the final
        // branch throws UnsupportedOperationException.
        if (events.size() == 1) {
            return ((ConciseEvent) this.getEvents().get(0)).describeVaccines(context);
        } else if (events.size() > 1) {
            String separator_multi = context.getString(R.string.seperator_multi);
            String separator_double = context.getString(R.string.seperator_double);

            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<ConciseVaccine> vaccines = new ArrayList<ConciseVaccine>();
            // Vaccines of all events are merged in list order and duplicates are kept. So names A,
            // B and C become A, the multi separator, B, the double separator, then C.
            for (ConciseEvent event : ((ArrayList<ConciseEvent>) events)) {
                Collections.addAll(vaccines, event.vaccines);
            }

            for (int i = 0; i < vaccines.size(); i++) {
                stringBuilder.append(vaccines.get(i).getName());

                if (i < vaccines.size() - 2) {
                    stringBuilder.append(separator_multi);
                } else if (i == vaccines.size() - 2) {
                    stringBuilder.append(separator_double);
                } else if (i == vaccines.size() - 1) {
                    break;
                } else {
                    throw new IndexOutOfBoundsException();
                }
            }

            return stringBuilder.toString();
        } else {
            throw new UnsupportedOperationException();
        }
    }

}
