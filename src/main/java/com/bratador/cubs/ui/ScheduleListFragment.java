package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.a.k;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v4.view.q;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.af;
import android.support.v7.widget.bv;
import android.support.v7.widget.t;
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
 * stay package-private because TapListener2 reads recyclerView, listener and adapter directly.
 */
public final class ScheduleListFragment extends Fragment implements al, bv {
	/**
	 * Id passed, together with this fragment, in the loader call at the end of view creation.
	 */
	private static final int SCHEDULE_LIST_LOADER=4938;
	ScheduleAdapter adapter=new ScheduleAdapter();
	ScheduleSelectionListener listener;
	RecyclerView recyclerView;
	private android.support.v7.widget.af layoutManager;
	private q gestureDetector;

	/**
	 * The id is ignored: every call returns a new ScheduleListLoader.
	 */
	@Override
	public k a(int id) {
		return new ScheduleListLoader(D);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container) {
		View view=inflater.inflate(R.layout.fragment_schedules, container, false);
		view.setTag("SchedulesFragment");
		recyclerView=(RecyclerView)view.findViewById(R.id.schedules);
		gestureDetector=new q(D, new TapListener2(this));
		// Landscape passes 2 to the layout manager, every other orientation passes 1.
		if(f().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			layoutManager=new android.support.v7.widget.af(2);
		else
			layoutManager=new android.support.v7.widget.af(1);
		recyclerView.setLayoutManager(layoutManager);
		t itemAnimator=new t();
		recyclerView.setItemAnimator(itemAnimator);
		recyclerView.setAdapter(adapter);
		recyclerView.a(this);
		int elementHeight=(int)f().getDimension(R.dimen.two_line_list_item_height);
		DividerItemDecoration decoration=new DividerItemDecoration(D, elementHeight);
		recyclerView.a(decoration);
		// The loader starts only after the adapter is attached, so its result always has a list to
		// fill.
		j().a(SCHEDULE_LIST_LOADER, this);
		return view;
	}

	/**
	 * Drops the host reference once the fragment is no longer attached to it.
	 */
	@Override
	public void a() {
		super.a();
		listener=null;
	}

	/**
	 * The host activity must implement ScheduleSelectionListener, or attaching fails with
	 * ClassCastException.
	 */
	@Override
	public void a(Activity activity) {
		super.a(activity);
		try {
			listener=(ScheduleSelectionListener)activity;
		}catch(ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Loader data must be an ArrayList of ConciseSchedule; the cast is unchecked.
	 */
	@Override
	public void a(Object data) {
		ArrayList schedules=(ArrayList)data;
		adapter.setSchedules(schedules);
	}

	/**
	 * An empty list, not null, keeps the adapter count at 0, so taps can resolve no position.
	 */
	@Override
	public void b() {
		adapter.setSchedules(new ArrayList<ConciseSchedule>());
	}

	/**
	 * Feeds every event to the gesture detector and always returns false, so this method never
	 * claims the event.
	 */
	@Override
	public boolean a(MotionEvent e) {
		gestureDetector.a(e);
		return false;
	}
}
