/*
 * Writes or removes register records for a set of events and returns the updated events under the
 * same keys. With completed true, events in status 1 are recorded with the current time and events
 * in status 3 with the event's birth date. Other statuses pass through unchanged.
 */
package com.bratador.cubs.engine;

import org.joda.time.DateTime;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bratador.cubs.content.CubsProvider;

public final class EventStore
{

    public static SparseArray saveEvents(boolean completed, SparseArray events, long childId, Context context)
    {
        SparseArray saved = new SparseArray();
        for(int i = 0; i < events.size(); i++)
        {
            int key = events.keyAt(i);
            ConciseEvent event = (ConciseEvent)events.get(key);
            if(completed)
            {
                DateTime date;
                switch(event.getStatus())
                {
                default:
                    // Other states are kept unchanged
                    saved.put(key, event);
                    continue;

                case 1:
                    date = DateTime.now();
                    break;

                case 3:
                    date = event.getBirthDate();
                    break;
                }
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("child_id", Long.valueOf(childId));
                contentvalues.put("schedule_id", Long.valueOf(event.getScheduleId()));
                contentvalues.put("event_id", Long.valueOf(event.getId()));
                contentvalues.put("date", date.toString());
                // The new register row's id is parsed from the last path segment of the returned
                // URI and stored on the event together with its date.
                Uri inserted = context.getContentResolver().insert(CubsProvider.REGISTER_URI, contentvalues);
                event = event.withCompletion(Long.valueOf(inserted.getLastPathSegment()), true, date);
            } else
            {
                // Every event is cleared whatever its status. Its getTimestamp value serves as the
                // register row id in the delete URI.
                context.getContentResolver().delete(Uri.withAppendedPath(CubsProvider.REGISTER_URI, String.valueOf(event.getTimestamp())), null, null);
                event = event.withCompletion(Long.valueOf(-1L), false, null);
            }
            saved.put(key, event);
        }

        return saved;
    }
}
