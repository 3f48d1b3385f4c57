/*
 * Draws a divider drawable after each visible child of a RecyclerView and reserves space for it.
 * In a vertical list getItemOffsets adds the drawable's intrinsic height below each child, and in
 * a horizontal one its width to the right. onDraw paints into exactly that gap. Both need a
 * LinearLayoutManager or a subclass such as GridLayoutManager, otherwise getOrientation throws.
 */
package com.bratador.cubs.ui.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.LayoutParams;
import android.view.View;

import com.bratador.cubs.R;

public final class DividerItemDecoration extends ItemDecoration {
	private static final int[] ATTRS=new int[] {android.R.attr.listDivider};
	private Drawable divider;
	/**
	 * Left edge in pixels of each divider in a vertical list; zero or less means the divider
	 * starts at the parent's left padding.
	 */
	private int dividerInset;

	public DividerItemDecoration(Context context, int dividerInset) {
		// Uses the app's own divider drawable rather than the theme's list divider.
		this(context.getResources().getDrawable(R.drawable.divider), dividerInset);
	}

	private DividerItemDecoration(Drawable divider, int dividerInset) {
		this.divider=divider;
		this.dividerInset=dividerInset;
	}

	private static int getOrientation(RecyclerView parent) {
		if(parent.getLayoutManager() instanceof LinearLayoutManager)
			return ((LinearLayoutManager)parent.getLayoutManager()).getOrientation();
		else
			throw new IllegalStateException(
					"DividerItemDecoration can only be used with a LinearLayoutManager.");
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// orientation 1 is vertical
		if(getOrientation(parent)==1) {
			int left;
			// With an inset of 72, each divider spans from x=72 to the right padding edge; with 0,
			// it spans from padding edge to padding edge.
			if(dividerInset>0) {
				left=dividerInset;
			}else {
				left=parent.getPaddingLeft();
			}
			int right=parent.getWidth()-parent.getPaddingRight();
			int childCount=parent.getChildCount();
			for(int i=0; i<childCount; i++) {
				View child=parent.getChildAt(i);
				LayoutParams params=(LayoutParams)child.getLayoutParams();
				// Adding the child's bottom margin and its translation keeps the divider moving
				// with the row while item animations shift it.
				int top=child.getBottom()+params.bottomMargin+
					Math.round(ViewCompat.getTranslationY(child));
				int bottom=top+divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}else {
			int top=parent.getPaddingTop();
			int bottom=parent.getHeight()-parent.getPaddingBottom();
			int childCount=parent.getChildCount();
			for(int i=0; i<childCount; i++) {
				View child=parent.getChildAt(i);
				LayoutParams params=(LayoutParams)child.getLayoutParams();
				// Mirrors the vertical case turned sideways: the divider sits to the right of the
				// child and spans the parent's padded height.
				int left=child.getRight()+params.rightMargin+
					Math.round(ViewCompat.getTranslationX(child));
				int right=left+divider.getIntrinsicWidth();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
		if(getOrientation(parent)==1) {
			// Space is reserved only below the child (or to its right), matching where onDraw
			// paints.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		}else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
}
