/*
 * Caches the name and country text views of one schedule row, found once when ScheduleAdapter
 * inflates it.
 */
package com.bratador.cubs.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratador.cubs.R;

public final class ScheduleViewHolder extends RecyclerView.ViewHolder {
	TextView nameView, countryView;

	public ScheduleViewHolder(View view) {
		super(view);
		nameView=(TextView)view.findViewById(R.id.schedule_name);
		countryView=(TextView)view.findViewById(R.id.schedule_country);
	}
}
