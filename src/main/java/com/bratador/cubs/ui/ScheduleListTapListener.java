/*
 * Turns a confirmed single tap on the schedule list into a call to the fragment's listener with
 * the schedule at the tapped row.
 */
package com.bratador.cubs.ui;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ScheduleListTapListener extends GestureDetector.SimpleOnGestureListener {
	final ScheduleListFragment fragment;

	ScheduleListTapListener(ScheduleListFragment scheduleListFragment) {
		fragment=scheduleListFragment;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// The event coordinates are in the RecyclerView's own frame, because the fragment forwards
		// events from onInterceptTouchEvent.
		View item=fragment.recyclerView.findChildViewUnder(e.getX(), e.getY());
		// a tap outside of any list item selects nothing
		if(item!=null) {
			// The adapter position is used directly as the index into adapter.schedules.
			int position=fragment.recyclerView.getChildAdapterPosition(item);
			if(position<0) return super.onSingleTapConfirmed(e); // a row being removed
			fragment.listener.onScheduleSelected(
					fragment.adapter.schedules.get(position));
		}
		return super.onSingleTapConfirmed(e);
	}
}
