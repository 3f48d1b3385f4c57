/*
 * Shows the events of one schedule, identified by the id in its arguments, in a RecyclerView with
 * two columns in landscape and one otherwise. onCreateView starts loader 2497 with a
 * ScheduleLoader; onLoadFinished stores the Schedule and posts message 9487 so ScheduleHandler
 * hands its events to the adapter. Touches on the list feed a gesture detector whose
 * ScheduleGestureListener reports tapped events to the host, which must implement
 * ScheduleListener.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.content.ScheduleLoader;
import com.bratador.cubs.engine.Schedule;
import com.bratador.cubs.ui.adapters.DividerItemDecoration;
import com.bratador.cubs.ui.adapters.ScheduleEventAdapter;

/**
 * A fragment for presenting a vaccination schedule
 */
public final class ScheduleFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Object>,
        RecyclerView.OnItemTouchListener {

    /**
     * Package-private so ScheduleGestureListener can find the row under a touch.
     */
    RecyclerView eventsList;

    ScheduleListener listener;

    // A custom gesture detector for this fragment
    private GestureDetectorCompat gestureDetector;

    /**
     * Read from the arguments in onCreateView, before initLoader, so onCreateLoader has it.
     */
    private long scheduleId;

    /**
     * Null until the loader delivers; the adapter is given this schedule's own events list, so
     * adapter positions index it directly.
     */
    Schedule schedule;

    /**
     * The view adapter
     */
    ScheduleEventAdapter adapter = new ScheduleEventAdapter();

    /**
     * The handler that refreshes the adapter once the schedule has loaded
     */
    private Handler handler = new ScheduleHandler(this);

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of ScheduleFragment.
     */
    public static ScheduleFragment newInstance(long scheduleId) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putLong("schedule_id", scheduleId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so the id travels in
     * the arguments instead.
     */
    public ScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bundle args = getArguments();
        scheduleId = args.getLong("schedule_id");
        View v = layoutInflater.inflate(R.layout.fragment_schedule, viewGroup, false);
        v.setTag("ScheduleEventsFragment");
        gestureDetector = new GestureDetectorCompat(getActivity(), new ScheduleGestureListener(this));

        // Setup up RecyclerView
        eventsList = (RecyclerView) v.findViewById(R.id.events);
        // Picked from the current orientation here and again in onConfigurationChanged.
        updateLayoutManager(getResources().getConfiguration());
        eventsList.addOnItemTouchListener(this);
        eventsList.setItemAnimator(new DefaultItemAnimator());
        eventsList.setAdapter(adapter);

        int height = (int) getResources().getDimension(R.dimen.two_line_list_item_height);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), height);
        eventsList.addItemDecoration(decoration);

        // Start loading the schedule
        getActivity().getSupportLoaderManager().initLoader(2497, null, this);
        return v;
    }

    /**
     * Sets a new GridLayoutManager on each call; span 1 makes it a single-column list, and any
     * orientation other than landscape, including undefined, gets that.
     */
    private void updateLayoutManager(Configuration conf) {
        // In landscape use two columns, otherwise one
        GridLayoutManager layoutManager = null;
        int orientation = conf.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
        }
        eventsList.setLayoutManager(layoutManager);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without ScheduleListener fails here at attach time rather than on the first
            // tap.
            listener = (ScheduleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Create a loader for this fragment's schedule
        return new ScheduleLoader(scheduleId, getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        schedule = (Schedule) data;
        // The adapter update is posted to ScheduleHandler, on the looper of the thread that
        // created the fragment, instead of being made inside the loader callback.
        handler.sendEmptyMessage(9487);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only observes: the gesture detector sees each event, and returning false leaves
        // scrolling to the list.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * Called only when the activity handles the configuration change itself; otherwise the
     * fragment is recreated and onCreateView picks the span.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayoutManager(newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
