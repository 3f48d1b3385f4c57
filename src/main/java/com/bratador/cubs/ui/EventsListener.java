package com.bratador.cubs.ui;

import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.engine.ConciseSchedule;

/**
 * A listener to handle interactions within this fragment
 */
public interface EventsListener {
	/**
	 * Called each time the loader delivers, so it can repeat for the same child.
	 */
	public void onChildSelected(Child child);
    /**
     * Called on a confirmed single tap outside selection mode, with the loaded child's main
     * schedule.
     */
    public void onEventSelected(ConciseEvent event, ConciseSchedule schedule);
}
