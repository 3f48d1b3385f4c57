/*
 * Shows a fixed array of Disease rows, each with an icon and a label chosen from its etiology
 * code, plus the name and pathogen. The array is set once in the constructor and never replaced.
 * The Context used for label strings is captured in onCreateViewHolder, which RecyclerView runs
 * before the first bind.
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
import com.bratador.cubs.engine.Disease;

public final class DiseaseAdapter extends RecyclerView.Adapter {
	private final Disease[] diseases;
	/**
	 * Overwritten by each onCreateViewHolder call and used only for string lookups in
	 * onBindViewHolder.
	 */
	private Context context;

	public DiseaseAdapter(Disease[] diseases) {
		this.diseases=diseases;
	}

	@Override
	public int getItemCount() {
		return diseases.length;
	}

	@Override
	public DiseaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context=parent.getContext();
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.disease_list_item, parent, false);
		return new DiseaseViewHolder(this, view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		DiseaseViewHolder holder=(DiseaseViewHolder)viewHolder;
		Disease disease=diseases[position];
		// Code 0 gets the bacteria icon, code 2 the nutritional icon, every other code the virus icon.
		if(disease.etiology==0)
			holder.iconView.setImageResource(R.drawable.ic_bacteria);
		else if(disease.etiology==2)
			holder.iconView.setImageResource(R.drawable.ic_nutritional);
		else
			holder.iconView.setImageResource(R.drawable.ic_virus);
		holder.nameView.setText(disease.name);
		holder.pathogenView.setText(disease.pathogen);
		TextView view=holder.etiologyView;
		// Labels map 0 to bacterial, 1 to viral and 2 to nutritional. Any other code throws here,
		// after the icon above has already been set to the virus icon.
		switch(disease.etiology) {
			case 0:
				view.setText(context.getString(R.string.bacterial));
				break;
			case 1:
				view.setText(context.getString(R.string.viral));
				break;
			case 2:
				view.setText(context.getString(R.string.nutritional));
				break;
			default:
				throw new UnsupportedOperationException("Invalid etiology");
		}
	}
}
