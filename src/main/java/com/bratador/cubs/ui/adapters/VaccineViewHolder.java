/*
 * Holds the name and protects text views of one vaccine row, found once on inflation, plus the
 * adapter that created the row.
 */
package com.bratador.cubs.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratador.cubs.R;

public final class VaccineViewHolder extends RecyclerView.ViewHolder {
	final VaccineAdapter adapter;
	TextView nameView, protectsView;

	public VaccineViewHolder(VaccineAdapter adapter, View view) {
		super(view);
		this.adapter=adapter;
		this.nameView=(TextView)view.findViewById(R.id.vaccine_name);
		this.protectsView=(TextView)view.findViewById(R.id.vaccine_protects);
	}
}
