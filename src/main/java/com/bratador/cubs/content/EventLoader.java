/*
 * Loads one full Event in the background, starting from either a ConciseEvent or a ScheduleEvent
 * handed to the constructor, and caches it for redelivery. Each constructor sets only its own
 * source field, and loadInBackground branches on which one is non-null. The lifecycle matches the
 * other loaders in this package: results go through setEvent, and start redelivers the cache and
 * reloads when it is empty or a change was flagged. Reset clears the cache and the observer.
 */
package com.bratador.cubs.content;

import android.content.Context;

import com.bratador.cubs.a.ContentChangeObserver;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.engine.ConciseVaccine;
import com.bratador.cubs.engine.Event;
import com.bratador.cubs.engine.EventQueries;
import com.bratador.cubs.engine.ScheduleEvent;
import com.bratador.cubs.engine.Vaccine;

import java.util.ArrayList;

public final class EventLoader extends android.support.v4.content.AsyncTaskLoader {
	/**
	 * Each constructor fills one of these two source fields and leaves the other null.
	 */
	private ConciseEvent conciseEvent;
	private ScheduleEvent scheduleEvent;
    private Event event;
    private ContentChangeObserver observer;

    public EventLoader(ConciseEvent event, Context context) {
        super(context);
        conciseEvent = event;
    }
    
	public EventLoader(ScheduleEvent event, Context context) {
        super(context);
        scheduleEvent = event;
	}	

    @Override
    public final void deliverResult(Object data) {
        setEvent((Event) data);
    }

    private void setEvent(Event event) {
        if (!isReset()) {
            this.event = event;
            if (isStarted()) {
                super.deliverResult(event);
            }
        }
    }

    @Override
    public final Object loadInBackground() {
    	Event event;
    	// The concise source is checked first; apart from the vaccines, every field is copied
    	// unchanged into the new Event, and there is one Vaccine.loadById call per listed vaccine.
    	if(conciseEvent != null) {
    		// Load the full vaccines of the concise event.
    		ArrayList vaccines = new ArrayList();
    		for (ConciseVaccine vaccine : conciseEvent.vaccines) {
    			vaccines.add(Vaccine.loadById(vaccine.getId(), getContext()));
    		}
    		event = new Event(conciseEvent.getId(), conciseEvent.getScheduleId(), conciseEvent.getChild(),
    				conciseEvent.getPeriod(), conciseEvent.getDoseNumber(), conciseEvent.getTimestamp(), vaccines,
    				conciseEvent.getDoseCount(), conciseEvent.isCompleted(), conciseEvent.getCompletedDate());
    	} else if(scheduleEvent != null) {
    		// A schedule event is converted by EventQueries.toEvent instead.
    		event = EventQueries.toEvent(scheduleEvent, getContext());
    	} else {
    		// Reached only when the supplied source was null.
    		throw new UnsupportedOperationException();
    	}
    	return event;
    }

    @Override
    protected final void onStartLoading() {
        if(event != null) {
            setEvent(event);
        }
        if (observer == null) {
            observer = new ContentChangeObserver(this);
            getContext().getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (takeContentChanged() || event == null) {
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
        if (event != null) {
            event = null;
        }
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
