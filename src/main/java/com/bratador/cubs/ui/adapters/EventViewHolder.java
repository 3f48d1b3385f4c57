package com.bratador.cubs.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratador.cubs.R;

/**
 * Caches the status icon and the vaccine, date and age text views of one event row for
 * EventAdapter.
 */
public final class EventViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Hides the base class's itemView field and holds the same inflated view.
	 */
	final View itemView;
	final ImageView statusIcon;
	final TextView membersView, dateView, ageView;
	public EventViewHolder(View view) {
		super(view);
		itemView=view;
		statusIcon=(ImageView)view.findViewById(R.id.event_status);
		membersView=(TextView)view.findViewById(R.id.event_members);
		dateView=(TextView)view.findViewById(R.id.event_date);
		ageView=(TextView)view.findViewById(R.id.event_age);
	}
}
