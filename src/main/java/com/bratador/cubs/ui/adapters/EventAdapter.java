/*
 * Binds ConciseEvent rows showing a status icon, a vaccine description, a date and an age period.
 * The list is replaced with setEvents, selection is tracked by position in the public
 * selectedItems map, and getSelectedIds reports those positions. The Context captured in
 * onCreateViewHolder is passed to the event's formatting methods during binding.
 */
package com.bratador.cubs.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseEvent;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public final class EventAdapter extends RecyclerView.Adapter {
	public ArrayList<ConciseEvent> events=new ArrayList<ConciseEvent>();
	public SparseBooleanArray selectedItems=new SparseBooleanArray();
	private Context context;

	@Override
	public int getItemCount() {
		return events.size();
	}

	@Override
	public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context=parent.getContext();
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.event_list_item, parent, false);
		return new EventViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		EventViewHolder holder=(EventViewHolder)viewHolder;
		holder.itemView.setSelected(selectedItems.get(position, false));
		ConciseEvent event=events.get(position);
		final int status=event.getStatus();
		final int statusIconId;
		// Status codes map 0 to upcoming, 1 to due, 2 to completed and 3 to late. Any other value
		// throws before the row's text is set.
		switch(status) {
			case 0:
				statusIconId=R.drawable.status_upcoming;
				break;
			case 1:
				statusIconId=R.drawable.status_due;
				break;
			case 2:
				statusIconId=R.drawable.status_completed;
				break;
			case 3:
				statusIconId=R.drawable.status_late;
				break;
			default:
				throw new IllegalArgumentException("Illegal vaccine status: "+status);
		}
		holder.statusIcon.setImageResource(statusIconId);
		holder.membersView.setText(event.describeVaccines(context));
		DateTime scheduleDate;
		// A completed event shows its completion date; any other event shows the date returned by
		// getBirthDate.
		if(event.isCompleted()) scheduleDate=event.getCompletedDate();
		else scheduleDate=event.getBirthDate();
		// Child.DATE_FORMAT is a Joda-Time formatter applied to the chosen DateTime.
		holder.dateView.setText(Child.DATE_FORMAT.print(scheduleDate));
		holder.ageView.setText(event.formatPeriod(context));
	}

	public void setEvents(ArrayList<ConciseEvent> events) {
		this.events=events;
		notifyDataSetChanged();
	}

	/**
	 * Keys come back in ascending order, so marking positions 5 and then 2 gives [2, 5].
	 */
	public List<Integer> getSelectedIds() {
		List<Integer> selected=new ArrayList<Integer>(selectedItems.size());
		for(int idx=0, len=selectedItems.size(); idx<len; idx++)
			selected.add(selectedItems.keyAt(idx));
		return selected;
	}
}
