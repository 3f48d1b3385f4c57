/*
 * Caches the vaccine names, age and repeat text views of one schedule event row;
 * ScheduleEventAdapter shows or hides the repeat view for each event.
 */
package com.bratador.cubs.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratador.cubs.R;

public final class ScheduleEventViewHolder extends RecyclerView.ViewHolder {
	final TextView membersView, ageView, repeatView;

	public ScheduleEventViewHolder(View view) {
		super(view);
		membersView=(TextView)view.findViewById(R.id.event_members);
		ageView=(TextView)view.findViewById(R.id.event_age);
		repeatView=(TextView)view.findViewById(R.id.event_repeat);
	}
}
