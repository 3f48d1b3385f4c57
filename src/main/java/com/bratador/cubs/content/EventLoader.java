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

/**
 * Builds a full Event from either a ConciseEvent or a ScheduleEvent. Each constructor sets exactly
 * one of the two sources.
 */
public final class EventLoader extends android.support.v4.a.a_2 {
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
    public final void a(Object data) {
        setEvent((Event) data);
    }

    private void setEvent(Event event) {
        if (!k) {
            this.event = event;
            if (i) {
                super.a(event);
            }
        }
    }

    @Override
    public final Object d() {
    	Event event;
    	// The concise source wins if both are set. With neither set, which happens only through a
    	// null argument, the load throws.
    	if(conciseEvent != null) {
    		// Load the full vaccines of the concise event.
    		ArrayList vaccines = new ArrayList();
    		// One Vaccine.load per concise vaccine, kept in the order of conciseEvent.vaccines.
    		for (ConciseVaccine vaccine : conciseEvent.vaccines) {
    			vaccines.add(Vaccine.load(vaccine.getId(), h));
    		}
    		event = new Event(conciseEvent.getId(), conciseEvent.getScheduleId(), conciseEvent.getName(),
    				conciseEvent.getMinAge(), conciseEvent.getMaxAge(), conciseEvent.getDueDate(), vaccines,
    				conciseEvent.getNotes(), conciseEvent.getStatus(), conciseEvent.getGivenDate());
    	} else if(scheduleEvent != null) {
    		event = EventQueries.toEvent(scheduleEvent, h);
    	} else {
    		throw new UnsupportedOperationException();
    	}
    	return event;
    }

    @Override
    protected final void e() {
        if(event != null) {
            setEvent(event);
        }
        if (observer == null) {
            observer = new ContentChangeObserver();
            // Only notifications on CHILDREN_URI or below reach this observer. Every provider
            // insert notifies there, but updates and deletes do so only when sent on children
            // paths.
            h.getContentResolver().registerContentObserver(CubsProvider.CHILDREN_URI, true, observer);
        }
        if (i() || event == null) {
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
        if (event != null) {
            event = null;
        }
        if (observer != null) {
            h.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
