/*
 * Caches the picture, check mark, name and birthday views of one child grid cell so ChildAdapter
 * can bind them without looking them up again.
 */
package com.bratador.cubs.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratador.cubs.R;

public final class ChildViewHolder extends RecyclerView.ViewHolder {
	final ImageView pictureView, checkedView;
	final TextView nameView, birthdayView;

	public ChildViewHolder(View view) {
		super(view);
		pictureView=(ImageView)view.findViewById(R.id.child_picture);
		checkedView=(ImageView)view.findViewById(R.id.checked);
		nameView=(TextView)view.findViewById(R.id.child_name);
		birthdayView=(TextView)view.findViewById(R.id.child_birthday);
	}
}
