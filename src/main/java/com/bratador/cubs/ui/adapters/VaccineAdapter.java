/*
 * Binds Vaccine rows showing the vaccine name and a joined list of the diseases it protects
 * against. The list is replaced through setVaccines. The Context for the separator strings comes
 * from the latest onCreateViewHolder call.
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
import com.bratador.cubs.engine.Vaccine;

import java.util.ArrayList;

public final class VaccineAdapter extends RecyclerView.Adapter {
	public ArrayList<Vaccine> vaccines=new ArrayList<Vaccine>();
	private Context context;

	@Override
	public int getItemCount() {
		return vaccines.size();
	}

	@Override
	public VaccineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context=parent.getContext();
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.vaccine_list_item, parent, false);
		return new VaccineViewHolder(this, view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		VaccineViewHolder holder=(VaccineViewHolder)viewHolder;
		Vaccine vaccine=vaccines.get(position);
		holder.nameView.setText(vaccine.getName());
		TextView protectsView=holder.protectsView;
		Context context=this.context;
		StringBuilder builder=new StringBuilder();
		String seperatorMulti=context.getString(R.string.seperator_multi);
		String seperatorDouble=context.getString(R.string.seperator_double);
		// Separators depend on distance from the end. Every name except the last two is followed
		// by seperatorMulti, the second to last by seperatorDouble, and the last by nothing. So
		// three names A, B and C give A, multi, B, double, C; one name gives just that name, and
		// none gives empty text.
		for(int idx=0, len=vaccine.protects.length; idx<len; idx++) {
			builder.append(vaccine.protects[idx].name);
			if(idx<len-2)
				builder.append(seperatorMulti);
			else if(idx==len-2)
				builder.append(seperatorDouble);
			else if(idx==len-1)
				break;
			else throw new IndexOutOfBoundsException();
		}
		protectsView.setText(builder.toString());
	}

	public void setVaccines(ArrayList<Vaccine> vaccines) {
		this.vaccines=vaccines;
		notifyDataSetChanged();
	}
}
