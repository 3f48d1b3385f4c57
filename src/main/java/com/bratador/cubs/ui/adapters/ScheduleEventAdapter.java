/*
 * Binds ScheduleEvent rows showing vaccine names and an age period, with a third line describing
 * the repeat rule for mandatory events. Row height and the repeat line's visibility are set on
 * every bind. This is needed because recycled holders move between mandatory and non-mandatory
 * events.
 */
package com.bratador.cubs.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.Repeat;
import com.bratador.cubs.engine.ScheduleEvent;

import java.util.ArrayList;

public final class ScheduleEventAdapter extends RecyclerView.Adapter {
	public ArrayList<ScheduleEvent> events=new ArrayList<ScheduleEvent>();
	private Context context;

	@Override
	public int getItemCount() {
		return events.size();
	}

	@Override
	public ScheduleEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context=parent.getContext().getApplicationContext();
		LayoutInflater inflater=LayoutInflater.from(parent.getContext());
		View view=inflater.inflate(R.layout.schedule_event_list_item, parent, false);
		return new ScheduleEventViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		ScheduleEventViewHolder holder=(ScheduleEventViewHolder)viewHolder;
		ScheduleEvent event=events.get(position);
		// Width fills the column, while height is chosen by type: three-line for
		// mandatory, two-line otherwise.
		if(event.mandatory) {
			// Height comes from a dimension resource truncated to whole pixels, while width fills
			// the parent.
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(
					R.dimen.three_line_list_item_height));
			holder.itemView.setLayoutParams(params);
			holder.repeatView.setVisibility(View.VISIBLE);
			TextView repeatView=holder.repeatView;
			Repeat repeat=event.repeat;
			Context context=this.context;
			String units;
			// unit codes: 1 years, 2 months, 3 weeks, 5 days
			switch(repeat.order) {
				case 1:
					units=context.getString(R.string.years);
					break;
				case 2:
					units=context.getString(R.string.months);
					break;
				case 3:
					units=context.getString(R.string.weeks);
					break;
				case 5:
					units=context.getString(R.string.days);
					break;
				default:
					throw new IllegalArgumentException("Unit "+repeat.order+" is not supported!");
			}
			String text;
			// The two format strings take their arguments in different orders. Counted passes
			// count, interval and units, so count 3, interval 2 and months fill the placeholders
			// in that order. Uncounted passes end, units and interval.
			if(repeat.counted)
				text=context.getString(R.string.repeat_counted, repeat.count, repeat.interval, units);
			else text=context.getString(R.string.repeat_uncounted, repeat.end, units, repeat.interval);
			repeatView.setText(text);
		}else {
			// Resetting height and visibility here stops a recycled three-line holder from keeping
			// its taller height and visible repeat line when it is reused for a plain event.
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(
					R.dimen.two_line_list_item_height));
			holder.itemView.setLayoutParams(params);
			holder.repeatView.setVisibility(View.GONE);
		}
		holder.membersView.setText(event.formatVaccineNames(context));
		holder.ageView.setText(event.formatPeriod(context));
	}
}
