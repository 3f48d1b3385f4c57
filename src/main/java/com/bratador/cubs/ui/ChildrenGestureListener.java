/*
 * Turns gestures on the children grid into actions on ChildrenFragment, first mapping the touch
 * point to an adapter position. Outside selection mode, a confirmed single tap hands the child to
 * the fragment's listener. A long press starts the mode and selects. Inside the mode, a tap
 * toggles the child when the finger lifts.
 */
package com.bratador.cubs.ui;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratador.cubs.engine.ConciseChild;

final class ChildrenGestureListener extends GestureDetector.SimpleOnGestureListener {
  final ChildrenFragment fragment;

  ChildrenGestureListener(ChildrenFragment fragment) {
    super();

    this.fragment = fragment;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    View view = fragment.recyclerView.findChildViewUnder(e.getX(), e.getY());
    int position = fragment.recyclerView.getChildAdapterPosition(view);
    if (position < 0) return; // a press off every child starts nothing

    // Only the first long press starts the mode; later ones just toggle, so a long press on a
    // selected child deselects it.
    if (!fragment.actionModeActive) {
      fragment.startActionMode();
    }

    fragment.toggleSelection(position);

    super.onLongPress(e);
  }

  /**
   * The detector calls this only once no double tap can follow. It does nothing in selection mode,
   * where onSingleTapUp handles taps.
   */
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (!fragment.actionModeActive) {
      View view = fragment.recyclerView.findChildViewUnder(e.getX(), e.getY());
      int position = fragment.recyclerView.getChildAdapterPosition(view);
      if (position < 0) return super.onSingleTapConfirmed(e); // a tap off every child opens nothing
      ConciseChild child = fragment.adapter.children.get(position);

      fragment.listener.onChildSelected(child);
    }

    return super.onSingleTapConfirmed(e);
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    View view = fragment.recyclerView.findChildViewUnder(e.getX(), e.getY());
    int position = fragment.recyclerView.getChildAdapterPosition(view);
    if (position < 0) return super.onSingleTapUp(e); // a tap off every child selects nothing

    // Toggles as soon as the finger lifts, so selection follows each tap without the confirmation
    // delay.
    if (fragment.actionModeActive) {
      fragment.toggleSelection(position);
    }

    return super.onSingleTapUp(e);
  }
}
