/*
 * Shows the static about screen: it only inflates its layout and holds no state, arguments or
 * listeners.
 */
package com.bratador.cubs.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;

public final class AboutFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false because the fragment manager, not the inflater, attaches the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
