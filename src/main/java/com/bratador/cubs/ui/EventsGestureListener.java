/*
 * Turns gestures on the events list into selection and navigation: a long press starts the action
 * mode if none is running and toggles the pressed row, a single tap toggles rows while the mode
 * runs, and a confirmed single tap outside the mode reports the event and the loaded child's main
 * schedule to the listener. Rows are found by hit-testing the touch point and converting the view
 * to an adapter position.
 */
package com.bratador.cubs.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratador.cubs.engine.ConciseEvent;

/**
     * The gesture listener for the events fragment
     */
    final class EventsGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        final EventsFragment owner;

        EventsGestureListener(EventsFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            View nestedView = owner.eventsList.findChildViewUnder(e.getX(), e.getY());
            // A press over no row gets only the default handling.
            if (nestedView == null)
            {
                super.onLongPress(e);
                return;
            }
            int selectedPos = owner.eventsList.getChildAdapterPosition(nestedView);

            // A long press while the mode already runs only toggles another row.
            if(!owner.actionModeActive)
            {
                AppCompatActivity activity = (AppCompatActivity) owner.getActivity();
                owner.actionMode = activity.startSupportActionMode(owner);
            }
            EventsFragment.toggleSelection(owner, selectedPos);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            View nestedView = owner.eventsList.findChildViewUnder(e.getX(), e.getY());
            int selectedPos = owner.eventsList.getChildAdapterPosition(nestedView);

            if(owner.actionModeActive && nestedView != null)
            {
                EventsFragment.toggleSelection(owner, selectedPos);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Positions index the adapter's events, with the changes saved since loading, in list
            // order.
            if (!owner.actionModeActive) {
                // Confirmed taps arrive after the double-tap timeout, apart from onSingleTapUp,
                // which already toggled the row when the mode is active, so this branch only runs
                // outside it.
                View nestedView = owner.eventsList.findChildViewUnder(e.getX(), e.getY());
                if (nestedView != null) {
                    int selectedPos = owner.eventsList.getChildAdapterPosition(nestedView);
                    ConciseEvent event = owner.adapter.events.get(selectedPos);
                    owner.listener.onEventSelected(event, owner.loadedChild.mainSchedule);
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }
