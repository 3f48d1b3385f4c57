package com.bratador.cubs.ui;

import com.bratador.cubs.engine.ScheduleEvent;

/**
 * A listener to handle interactions within this fragment.
 */
public interface ScheduleListener {
    /**
     * Called on a confirmed single tap on a row, with the event at that row's position.
     */
    public void onScheduleEventSelected(ScheduleEvent event);
}
