/*
 * Shows vaccines, either those of one event or the full list. The newInstance arguments decide
 * which: a ConciseEvent with its schedule, or a ScheduleEvent, starts loader 6590, which builds an
 * EventLoader, and neither starts loader 9398 for VaccineListLoader. onLoadFinished hands the
 * result to the adapter, and taps reach the host activity through TapListener and the
 * VaccineSelectListener set in onAttach. For a ConciseEvent the host's toolbar also gets a title
 * and a date subtitle.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.content.EventLoader;
import com.bratador.cubs.content.VaccineListLoader;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.engine.Event;
import com.bratador.cubs.engine.ScheduleEvent;
import com.bratador.cubs.engine.Vaccine;
import com.bratador.cubs.ui.adapters.DividerItemDecoration;
import com.bratador.cubs.ui.adapters.VaccineAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class VaccinesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, RecyclerView.OnItemTouchListener {

    /**
     * The host activity, set in onAttach and cleared in onDetach; TapListener calls it.
     */
    VaccineSelectListener listener;
    /**
     * Package-private so TapListener can find the row under a tap.
     */
    RecyclerView recyclerView;

    /**
     * Created with the fragment and kept for its lifetime; TapListener reads its vaccines by
     * position.
     */
    VaccineAdapter adapter = new VaccineAdapter();
    private GridLayoutManager layoutManager;
    private ConciseEvent conciseEvent;
    private ScheduleEvent scheduleEvent;
    private ConciseSchedule conciseSchedule;
    private LoaderManager loaderManager;
    private GestureDetectorCompat gestureDetector;

    /**
     * Event mode without a schedule; no toolbar title is set in this mode.
     */
    public static Fragment newInstance(ScheduleEvent scheduleEvent) {
        VaccinesFragment fragment = new VaccinesFragment();
        Bundle args = new Bundle();
        args.putParcelable("schedule_event", scheduleEvent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The schedule is needed too, because onCreateView takes the title's schedule name and country
     * code from it.
     */
    public static VaccinesFragment newInstance(ConciseEvent conciseEvent, ConciseSchedule conciseSchedule) {
        VaccinesFragment fragment = new VaccinesFragment();
        Bundle args = new Bundle();
        args.putParcelable("concise_event", conciseEvent);
        args.putParcelable("schedule", conciseSchedule);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initLoader reuses an existing loader with the same id, for example after re-creation,
     * instead of starting a new load.
     */
    private void initLoader(int loaderId) {
        loaderManager.initLoader(loaderId, null, this);
    }

    private void setupLayoutManager() {
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public final Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader loader;
        switch (id) {
            // Loads the vaccines of a single event
            case 6590 -> {
                // conciseEvent is checked first, in the same order as onCreateView.
                if (conciseEvent != null) {
                    loader = new EventLoader(conciseEvent, getActivity());
                } else if (scheduleEvent != null) {
                    loader = new EventLoader(scheduleEvent, getActivity());
                } else {
                    throw new UnsupportedOperationException();
                }
            }
            // Loads the list of all vaccines
            case 9398 -> loader = new VaccineListLoader(getActivity());
            default -> throw new IllegalArgumentException("Invalid id : " + id);
        }
        return loader;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing key yields null, and the null checks below choose the mode.
        if (getArguments() != null) {
            conciseEvent = getArguments().getParcelable("concise_event");
            conciseSchedule = getArguments().getParcelable("schedule");
            scheduleEvent = getArguments().getParcelable("schedule_event");
        }

        View root = inflater.inflate(R.layout.fragment_vaccines, container, false);
        root.setTag("VaccinesFragment");

        loaderManager = getLoaderManager();
        // The detector calls TapListener only for taps it confirms as single, not for double taps.
        gestureDetector = new GestureDetectorCompat(getActivity(), new TapListener(this));

        recyclerView = (RecyclerView) root.findViewById(R.id.vaccines);
        // Raw touches are observed only to feed the gesture detector in onInterceptTouchEvent.
        recyclerView.addOnItemTouchListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int decorationHeightPx = (int) getResources().getDimension(R.dimen.two_line_list_item_height);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), decorationHeightPx);
        recyclerView.addItemDecoration(dividerItemDecoration);

        if (conciseEvent != null) {
            // Requires the host to be an AbstractCubsActivity whose layout has a toolbar.
            Toolbar toolbar = ((AbstractCubsActivity) getActivity()).toolbar;
            assert toolbar != null;

            // Uses the completed date when the event is completed, otherwise getBirthDate, both
            // printed with Child.DATE_FORMAT.
            String dateString = conciseEvent.isCompleted()
                    ? Child.DATE_FORMAT.print(conciseEvent.getCompletedDate())
                    : Child.DATE_FORMAT.print(conciseEvent.getBirthDate());
            String period = conciseEvent.formatPeriod(getActivity());
            // A locale with empty language and only the country code, used to show the country's
            // name in the current UI locale; "GB" in an English locale gives "United Kingdom".
            Locale forLanguageTag = new Locale("", conciseSchedule.getCountryCode());
            String title = getString(R.string.schedule_with_country_and_age, period,
                    conciseSchedule.getName(), forLanguageTag.getDisplayCountry(getResources().getConfiguration().locale));

            toolbar.setTitle(title);
            toolbar.setSubtitle(dateString);
            // Both event modes share loader 6590; onCreateLoader chooses the event source.
            initLoader(6590);
        } else if (scheduleEvent != null) {
            initLoader(6590);
        } else {
            initLoader(9398);
        }

        // onConfigurationChanged calls the same method to replace this manager later.
        setupLayoutManager();

        return root;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement VaccineSelectListener fails here at attach time, with
            // a ClassCastException naming the activity.
            listener = (VaccineSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onLoadFinished(Loader<Object> loader, Object data) {
        // An Event result contributes its vaccines list, an ArrayList result is used as the list
        // itself, and any other result leaves the adapter unchanged.
        if (data instanceof Event) {
            Event event = (Event) data;
            ArrayList<Vaccine> vaccines = event.vaccines;
            adapter.setVaccines(vaccines);
        } else if (data instanceof ArrayList) {
            ArrayList<Vaccine> vaccines = (ArrayList) data;
            adapter.setVaccines(vaccines);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
        // handling touches while the detector only watches them.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Stays empty because it runs only after onInterceptTouchEvent returns true, which never
     * happens here.
     */
    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public final void onLoaderReset(Loader<Object> loader) {
        // An empty list, so the adapter stops showing data held by the loader being reset.
        adapter.setVaccines(new ArrayList<Vaccine>());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        setupLayoutManager();
    }

}
