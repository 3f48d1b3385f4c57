/*
 * Holds the icon, name, pathogen and etiology views of one disease row, found once when
 * DiseaseAdapter inflates the row, plus a reference to that adapter.
 */
package com.bratador.cubs.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratador.cubs.R;

public final class DiseaseViewHolder extends RecyclerView.ViewHolder {
	final DiseaseAdapter adapter;
	TextView nameView, pathogenView, etiologyView;
	ImageView iconView;

	public DiseaseViewHolder(DiseaseAdapter adapter, View view) {
		super(view);
		this.adapter=adapter;
		this.iconView=(ImageView)view.findViewById(R.id.disease_icon);
		this.nameView=(TextView)view.findViewById(R.id.disease_name);
		this.pathogenView=(TextView)view.findViewById(R.id.pathogen);
		this.etiologyView=(TextView)view.findViewById(R.id.etiology);
	}
}
