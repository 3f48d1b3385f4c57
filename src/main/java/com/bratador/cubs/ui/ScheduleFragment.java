package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.af;
import android.support.v7.widget.bv;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.content.ScheduleLoader;
import com.bratador.cubs.engine.Schedule;
import com.bratador.cubs.ui.adapter.Decoration;
import com.bratador.cubs.ui.adapters.ScheduleEventAdapter;

/**
 * A fragment for presenting a vaccination schedule
 */
public final class ScheduleFragment extends Fragment
        implements al,
        bv {

    RecyclerView eventsList;

    ScheduleListener listener;

    // A custom gesture detector for this fragment
    private android.support.v4.view.q gestureDetector;

    private long scheduleId;

    /**
     * Null until the loader delivers; ScheduleGestureListener reads its events.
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
        // The key "schedule_id" must match the one read when the view is created.
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putLong("schedule_id", scheduleId);
        fragment.e(args);
        return fragment;
    }

    public ScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Bundle args = r;
        // Must be set before the loader starts at the end of this method, because a(int) reads it.
        scheduleId = args.getLong("schedule_id");
        View v = layoutInflater.inflate(R.layout.fragment_schedule, viewGroup, false);
        v.setTag("ScheduleEventsFragment");
        gestureDetector = new android.support.v4.view.q(D, new ScheduleGestureListener(this));

        // Setup up RecyclerView
        eventsList = (RecyclerView) v.findViewById(R.id.events);
        // The first layout follows the current orientation; onConfigurationChanged repeats this.
        updateLayoutManager(f().getConfiguration());
        eventsList.a(this);
        eventsList.setItemAnimator(new android.support.v7.widget.t());
        eventsList.setAdapter(adapter);

        int height = (int) f().getDimension(R.dimen.two_line_list_item_height);
        Decoration decoration = new Decoration(D, height);
        eventsList.a(decoration);

        // Start loading the schedule
        D.b().a(2497, this);
        return v;
    }

    /**
     * A new manager is set on every call, including each configuration change.
     */
    private void updateLayoutManager(Configuration conf) {
        // In landscape use two columns, otherwise one
        af layoutManager = null;
        int orientation = conf.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new af(2);
        } else {
            layoutManager = new af(1);
        }
        eventsList.setLayoutManager(layoutManager);
    }

    /**
     * The host activity must implement ScheduleListener, or a ClassCastException is thrown.
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            listener = (ScheduleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void a() {
        super.a();
        listener = null;
    }

    @Override
    public android.support.v4.a.k a(int id) {
        // Create a loader for this fragment's schedule
        return new ScheduleLoader(scheduleId, D);
    }

    /**
     * schedule is set before the message, because ScheduleHandler reads it when the message runs.
     */
    @Override
    public void a(Object data) {
        schedule = (Schedule) data;
        handler.sendEmptyMessage(9487);
    }

    @Override
    public boolean a(MotionEvent e) {
        gestureDetector.a(e);
        return false;
    }

    @Override
    public void b() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayoutManager(newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
