/*
 * Reports a confirmed single tap on a schedule row to the fragment's listener as the ScheduleEvent
 * at that adapter position; taps on empty space and long presses get only the default handling.
 */
package com.bratador.cubs.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratador.cubs.engine.ScheduleEvent;

/**
 * The gesture listener for this fragment
 */
final class ScheduleGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final ScheduleFragment owner;

    ScheduleGestureListener(final ScheduleFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        super.onLongPress(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        View nestedView = owner.eventsList.findChildViewUnder(e.getX(), e.getY());
        if (nestedView != null)
        {
            int selectedPos = owner.eventsList.getChildAdapterPosition(nestedView);

            // Positions index schedule.events directly because ScheduleHandler gave the adapter
            // that same list.
            ScheduleEvent event = (ScheduleEvent) owner.schedule.events.get(selectedPos);
            owner.listener.onScheduleEventSelected(event);
        }
        return super.onSingleTapConfirmed(e);
    }
}
