package com.bratador.cubs.ui;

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

        /**
         * A press off every row does nothing beyond the default. On a row, selection mode is
         * started if needed, then that row toggles.
         */
        @Override
        public void onLongPress(MotionEvent e)
        {
            View nestedView = owner.eventsList.a(e.getX(), e.getY());
            if (nestedView == null)
            {
                super.onLongPress(e);
                return;
            }
            int selectedPos = owner.eventsList.c(nestedView);

            // owner.actionMode is assigned before toggleSelection, which reads it.
            if(!owner.actionModeActive)
            {
                android.support.v7.app.d activity = (android.support.v7.app.d) owner.D;
                owner.actionMode = activity.a(owner);
            }
            EventsFragment.toggleSelection(owner, selectedPos);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            View nestedView = owner.eventsList.a(e.getX(), e.getY());
            int selectedPos = owner.eventsList.c(nestedView);

            // Outside selection mode, taps are handled in onSingleTapConfirmed, which fires only
            // when no double tap follows.
            if(owner.actionModeActive && nestedView != null)
            {
                EventsFragment.toggleSelection(owner, selectedPos);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Positions index loadedChild's events, so the adapter must show them in the same
            // order.
            if (!owner.actionModeActive) {
                View nestedView = owner.eventsList.a(e.getX(), e.getY());
                if (nestedView != null) {
                    int selectedPos = owner.eventsList.c(nestedView);
                    ConciseEvent event = owner.loadedChild.getEvents().get(selectedPos);
                    owner.listener.onEventSelected(event, owner.loadedChild.mainSchedule);
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }
