/*
 * Binds ConciseSchedule items to rows showing the description and a country name localized to the
 * current configuration. ScheduleListFragment replaces the list through setSchedules and reads
 * schedules directly when a row is tapped.
 */
package com.bratador.cubs.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.ConciseSchedule;

import java.util.ArrayList;
import java.util.Locale;

public final class ScheduleAdapter extends RecyclerView.Adapter {
	public ArrayList<ConciseSchedule> schedules=new ArrayList<ConciseSchedule>();
	private Context context;

	@Override
	public int getItemCount() {
		return schedules.size();
	}

	@Override
	public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Keeps the application context, so the adapter holds no reference to an activity.
		context=parent.getContext().getApplicationContext();
		LayoutInflater inflater=LayoutInflater.from(parent.getContext());
		View view=inflater.inflate(R.layout.schedule_list_item, parent, false);
		return new ScheduleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		ScheduleViewHolder holder=(ScheduleViewHolder)viewHolder;
		ConciseSchedule schedule=schedules.get(position);
		holder.nameView.setText(schedule.getDescription());
		// The locale is read again on every bind, so a configuration change shows up the next time
		// a row is bound.
		Locale locale=context.getResources().getConfiguration().locale;
		holder.countryView.setText(schedule.getCountryName(locale));
	}

	public void setSchedules(ArrayList<ConciseSchedule> schedules) {
		this.schedules=schedules;
		notifyDataSetChanged();
	}
}
