/*
 * Binds a list of ConciseChild to grid cells showing a picture, the name, a formatted birthday and
 * a check mark for selection. The caller replaces the list with setChildren and toggles selection
 * through the public selectedItems map, which is keyed by adapter position. getSelectedIds reads
 * those keys back.
 */
package com.bratador.cubs.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.ConciseChild;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class ChildAdapter extends RecyclerView.Adapter {
	public ArrayList<ConciseChild> children=new ArrayList<ConciseChild>();
	/**
	 * Keys are adapter positions, and a missing key reads as not selected.
	 */
	public SparseBooleanArray selectedItems=new SparseBooleanArray();
	private Locale locale;
	@Override
	public int getItemCount() {
		return children.size();
	}

	@Override
	public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The locale is taken once, from the parent of the first holder created, and reused for
		// every birthday after that.
		if(locale==null)
			locale=parent.getContext().getResources().getConfiguration().locale;
		LayoutInflater inflater=LayoutInflater.from(parent.getContext());
		View view=inflater.inflate(R.layout.child_grid_item, parent, false);
		return new ChildViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		ChildViewHolder holder=(ChildViewHolder)viewHolder;
		holder.itemView.setSelected(selectedItems.get(position, false));
		holder.checkedView.setVisibility(
				selectedItems.get(position, false)?View.VISIBLE:View.GONE);
		ConciseChild child=children.get(position);
		holder.nameView.setText(child.name);
		holder.birthdayView.setText(child.formatBirthday(locale));
		String path=child.picture;
		// A null path and a path whose file no longer exists both fall back to the default
		// picture.
		if(path!=null && (new File(path)).exists()) {
			// The file is decoded at full size on every bind.
			Bitmap picture=BitmapFactory.decodeFile(path);
			holder.pictureView.setImageBitmap(picture);
		}else
			holder.pictureView.setImageResource(R.drawable.child_default);
	}

	public void setChildren(ArrayList<ConciseChild> children) {
		this.children=children;
		notifyDataSetChanged();
	}

	/**
	 * Returns each key held in selectedItems in ascending order, since SparseBooleanArray keeps
	 * its keys sorted; for example, marking positions 4 and then 1 gives [1, 4].
	 */
	public ArrayList<Integer> getSelectedIds() {
		ArrayList<Integer> selected=new ArrayList<Integer>(selectedItems.size());
		for(int idx=0, len=selectedItems.size(); idx<len; idx++)
			selected.add(selectedItems.keyAt(idx));
		return selected;
	}
}
