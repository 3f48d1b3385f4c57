package com.bratador.cubs.ui;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;

public final class AboutFragment extends Fragment {
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Passes false so the inflater does not attach the view to container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
