/*
 * Lists the diseases one vaccine protects against. newInstance stores the vaccine in the
 * arguments, and onCreateView reads it back and feeds vaccine.protects to a DiseaseAdapter shown
 * in a single-column grid with dividers. A configuration change installs a new layout manager.
 */
package com.bratador.cubs.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.Vaccine;
import com.bratador.cubs.ui.adapters.DiseaseAdapter;
import com.bratador.cubs.ui.adapters.DividerItemDecoration;

public final class VaccineFragment extends Fragment {

    private RecyclerView recyclerView;
    private Vaccine vaccine;

    /**
     * Keeps the vaccine in the arguments bundle, which the framework restores when it re-creates
     * the fragment.
     */
    public static VaccineFragment newInstance(Vaccine vaccine) {
        VaccineFragment fragment = new VaccineFragment();
        Bundle args = new Bundle();
        args.putParcelable("vaccine", vaccine);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A one-span GridLayoutManager lays rows out like a vertical list; each call installs a new
     * manager.
     */
    private void setupLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            vaccine = getArguments().getParcelable("vaccine");
        }

        View root = inflater.inflate(R.layout.fragment_vaccine, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.diseases);

        DiseaseAdapter adapter = new DiseaseAdapter(vaccine.protects);

        getResources().getConfiguration();

        setupLayoutManager();

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // getDimension returns pixels as a float, and the cast drops the fraction, so 72.5 px
        // becomes 72.
        int decorationHeightPx = (int) getResources().getDimension(R.dimen.two_line_list_item_height);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), decorationHeightPx);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return root;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Installs a fresh single-column manager before the change is passed on.
        setupLayoutManager();
        super.onConfigurationChanged(newConfig);
    }
}
