/*
 * Turns confirmed single taps on VaccinesFragment's list into vaccine selections: it finds the row
 * under the touch point, maps it to an adapter position and hands that vaccine to the fragment's
 * listener.
 */
package com.bratador.cubs.ui;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratador.cubs.engine.Vaccine;

final class TapListener extends GestureDetector.SimpleOnGestureListener {

    final VaccinesFragment fragment;

    TapListener(VaccinesFragment vaccinesFragment) {
        fragment = vaccinesFragment;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        int position;

        View view = fragment.recyclerView.findChildViewUnder(e.getX(), e.getY());
        position = fragment.recyclerView.getChildAdapterPosition(view);

        // A negative position means no row with an adapter position was under the tap, such as
        // empty space below the last item, so nothing is selected.
        if (position < 0) {
            return super.onSingleTapConfirmed(e);
        }

        // The position indexes the adapter's vaccines list directly, so rows must appear in that
        // list's order.
        Vaccine vaccine = fragment.adapter.vaccines.get(position);
        fragment.listener.onVaccineSelected(vaccine);

        return super.onSingleTapConfirmed(e);
    }

}
