/*
 * Shows the schedules delivered by ScheduleListLoader in a RecyclerView grid and hands the
 * schedule under a confirmed single tap to the host activity. onAttach binds the host as the
 * ScheduleSelectionListener, onCreateView builds the list and starts the loader, and
 * onLoadFinished fills the shared ScheduleAdapter. Touches reach the list first through
 * onInterceptTouchEvent, which only feeds them to a gesture detector driven by
 * ScheduleListTapListener. That listener then reads recyclerView, adapter and listener from this
 * fragment.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.content.ScheduleListLoader;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.ui.adapters.DividerItemDecoration;
import com.bratador.cubs.ui.adapters.ScheduleAdapter;

import java.util.ArrayList;

/**
 * Lists the schedules and reports a confirmed tap on one to the host activity. The view fields
 * stay package-private because ScheduleListTapListener reads recyclerView, listener and adapter directly.
 */
public final class ScheduleListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, RecyclerView.OnItemTouchListener {
	/**
	 * Loader id, which only needs to be unique within this fragment's LoaderManager.
	 */
	private static final int SCHEDULE_LIST_LOADER=4938;
	ScheduleAdapter adapter=new ScheduleAdapter();
	ScheduleSelectionListener listener;
	RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private GestureDetectorCompat gestureDetector;

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new ScheduleListLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_schedules, container, false);
		view.setTag("SchedulesFragment");
		recyclerView=(RecyclerView)view.findViewById(R.id.schedules);
		// The tap listener keeps this fragment so it can reach recyclerView, adapter and listener
		// once a tap is confirmed.
		gestureDetector=new GestureDetectorCompat(getActivity(), new ScheduleListTapListener(this));
		// Landscape lays the schedules out in two columns, and any other orientation in one.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			layoutManager=new GridLayoutManager(getActivity(), 2);
		else
			layoutManager=new GridLayoutManager(getActivity(), 1);
		recyclerView.setLayoutManager(layoutManager);
		DefaultItemAnimator itemAnimator=new DefaultItemAnimator();
		recyclerView.setItemAnimator(itemAnimator);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnItemTouchListener(this);
		// getDimension returns pixels as a float and the cast truncates it. DividerItemDecoration
		// uses this value as the left inset of each divider.
		int elementHeight=(int)getResources().getDimension(R.dimen.two_line_list_item_height);
		DividerItemDecoration decoration=new DividerItemDecoration(getActivity(), elementHeight);
		recyclerView.addItemDecoration(decoration);
		// initLoader reuses a loader already registered under this id, so recreating the view does
		// not start a new load.
		getLoaderManager().initLoader(SCHEDULE_LIST_LOADER, null, this);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host reference taken in onAttach.
		listener=null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement ScheduleSelectionListener; a failed cast is rethrown with
			// the host's description.
			listener=(ScheduleSelectionListener)activity;
		}catch(ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		// The loader's result arrives as Object and is cast to a list without checking its element
		// type.
		ArrayList schedules=(ArrayList)data;
		adapter.setSchedules(schedules);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		// An empty list rather than null, so getItemCount still returns a size (0) once the
		// loader's data is gone.
		adapter.setSchedules(new ArrayList<ConciseSchedule>());
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		// Returning false never claims the gesture, so the RecyclerView still scrolls and its
		// children still get their touches; the detector only observes.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}
}
