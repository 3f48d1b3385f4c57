/*
 * Shows the events of the child passed in the arguments in a RecyclerView and fills toolbar views
 * with that child's name, age, birthday and picture. onCreateView starts a ChildLoader;
 * onLoadFinished keeps the loaded Child and posts a message that EventsHandler turns into the
 * refreshed toolbar and list. Long presses, routed through EventsGestureListener, start an action
 * mode whose menu depends on selection size and event status, and onActionItemClicked saves
 * through EventStore and writes the returned copies back into the adapter. The host must implement
 * EventsListener and be an AbstractCubsActivity.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratador.cubs.R;
import com.bratador.cubs.content.ChildLoader;
import com.bratador.cubs.content.CubsProvider;
import com.bratador.cubs.engine.BaseChild;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.engine.EventStore;
import com.bratador.cubs.ui.adapters.DividerItemDecoration;
import com.bratador.cubs.ui.adapters.EventAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * This fragment presents a list of scheduled events for the selected child
 */
public class EventsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>,
        ActionMode.Callback, RecyclerView.OnItemTouchListener, DateSelectedListener {

	/**
	 * The host activity, set in onAttach and cleared in onDetach; load results and confirmed taps
	 * are reported to it.
	 */
	EventsListener listener;

	private LinearLayoutManager layoutManager;

	/**
	 * True from onCreateActionMode to onDestroyActionMode; EventsGestureListener reads it to
	 * choose between toggling selection and opening an event, and to avoid starting a second mode.
	 */
	boolean actionModeActive;

	RecyclerView eventsList;

	private GestureDetectorCompat gestureDetector;

	/**
	 * Assigned by EventsGestureListener when it starts a mode and reset to null when the mode is
	 * destroyed or nothing is left selected.
	 */
	ActionMode actionMode;

    private BaseChild child;

    /**
     * Set by onLoadFinished; EventsHandler refreshes the toolbar and list from it, and confirmed
     * taps pass its main schedule to the listener.
     */
    Child loadedChild;

    private TextView nameView;
    TextView scheduleInfoView;
    TextView ageView;
    private TextView birthdayView;
    EventAdapter adapter;
    /**
     * The completed event whose date the date picker edits.
     */
    private ConciseEvent editedEvent;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters
     *
     * @return A new instance of fragment EventsFragment.
     */
    public static EventsFragment newInstance(BaseChild child) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putParcelable("child", child);
        fragment.setArguments(args);
        return fragment;
    }


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (EventsListener) activity;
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

	/**
	 * Puts the copies in originalItems back at their positions and keeps every other event.
	 * SparseArray keeps keys in ascending order, so for keys {2, 5, 7} the adapter gets
	 * notifyItemRangeChanged(2, 6): the lowest position and the count up to the highest. A single
	 * key gives notifyItemChanged(key).
	 */
	private void restoreSelection(SparseArray<ConciseEvent> originalItems) {
		ArrayList<ConciseEvent> savedEvents = new ArrayList<>(adapter.events);
		for(int i = 0; i < savedEvents.size(); i++) {
			if (originalItems.get(i) != null)
				savedEvents.set(i, originalItems.get(i));
		}
		adapter.setEvents(savedEvents);

		if (originalItems.size() == 1) {
			adapter.notifyItemChanged(originalItems.keyAt(0));
		} else {
			adapter.notifyItemRangeChanged(
					originalItems.keyAt(0),
					originalItems.keyAt(originalItems.size() - 1) - originalItems.keyAt(0) + 1);
		}
	}

	/**
	 * Adds pos to the selection or removes it, redraws that row and retitles the action mode with
	 * the new count. Checking only the last selected id suffices because the status rule keeps a
	 * status 0 event alone, so the last id shows the kind of the whole selection.
	 */
	static void toggleSelection(EventsFragment fragment, int pos) {
		int initialSelectionCount = fragment.adapter.selectedItems.size();

		if (initialSelectionCount > 0) {
			// Events with status 0 cannot be selected together with other events
			EventAdapter adapter = fragment.adapter;
			ArrayList<ConciseEvent> events = adapter.events;
			List<Integer> selectedItems = adapter.getSelectedIds();
			// getSelectedIds gives positions; the event at the last one is compared by reference
			// with the pressed one, so pressing that same event again deselects it without the
			// status check.
			ConciseEvent lastSelected = events.get(selectedItems.get(selectedItems.size() - 1));
			ConciseEvent thisEvent = events.get(pos);
			if (lastSelected != thisEvent) {
				int lastSelectedUpcoming = lastSelected.getStatus();
				int thisEventUpcoming = thisEvent.getStatus();
				if (lastSelectedUpcoming == 0 || thisEventUpcoming == 0) {
					Toast.makeText(fragment.getActivity(),
							(R.string.cannot_select_events_together),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		if (fragment.adapter.selectedItems.get(pos, false)) {
			fragment.adapter.selectedItems.delete(pos);
		} else {
			fragment.adapter.selectedItems.put(pos, true);
		}
		fragment.adapter.notifyItemChanged(pos);
		int currentSelectionCount = fragment.adapter.selectedItems.size();

		// The menu only changes when the count crosses one, so invalidate, which re-runs
		// onPrepareActionMode, is limited to those steps: 0 to 1, 1 to 2, 2 to 1 and 1 to 0
		// invalidate, while 2 to 3 only updates the title.
		if (initialSelectionCount == 1 || currentSelectionCount == 1)
			fragment.actionMode.invalidate();
		if (fragment.actionMode != null) {
			String title = fragment.getString(
					R.string.events_selected, currentSelectionCount);
			fragment.actionMode.setTitle(title);
		}
	}

	/**
	 * Adds an overflow-only entry; onActionItemClicked switches on the same id, and order sets its
	 * place in the menu.
	 */
	private static void addMenuItem(Menu menu, int id, int order,
									int title) {
        MenuItem item = menu.add(Menu.NONE, id, order, title /*string res*/);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new ChildLoader(child.id, getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        loadedChild = (Child) data;
        // A new EventsHandler, holding this fragment weakly, applies the result later on this
        // thread's looper and accepts only 8923, so onChildSelected below runs before the list is
        // refreshed.
        new EventsHandler(this).sendEmptyMessage(8923);

        listener.onChildSelected(loadedChild);
    }

    /**
     * Shows what the argument child already carries at once and lets the load fill in the rest;
     * loader id 7140 is the same one onDateSelected restarts.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bundle args = getArguments();
        child = args.getParcelable("child");
        View v = layoutInflater.inflate(R.layout.fragment_events, viewGroup, false);
        v.setTag("EventsFragment");
        gestureDetector = new GestureDetectorCompat(getActivity(), new EventsGestureListener(this));
        eventsList = (RecyclerView) v.findViewById(R.id.events);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new EventAdapter();

        Toolbar toolbar = ((AbstractCubsActivity) getActivity()).toolbar;
        assert toolbar != null;
        nameView = (TextView) toolbar.findViewById(R.id.child_name);
        scheduleInfoView = (TextView) toolbar.findViewById(R.id.child_schedule_info);
        ageView = (TextView) toolbar.findViewById(R.id.child_age);
        birthdayView = (TextView) toolbar.findViewById(R.id.child_birthday);

        nameView.setText(child.name);
        ageView.setText(child.describeAge(getActivity()));

		Locale locale = getResources().getConfiguration().locale;
        birthdayView.setText(child.formatBirthday(locale));

        // Set the toolbar background
        String pictureUri = (child instanceof ConciseChild) ? ((ConciseChild) child).picture : null;
        // Only a ConciseChild carries a picture path here; for other kinds null leaves the
        // background until EventsHandler applies the loaded child's picture.
        setToolbarBackground(pictureUri);

        // Setting up RecyclerView
        eventsList.setLayoutManager(layoutManager);
        eventsList.addOnItemTouchListener(this);
        eventsList.setItemAnimator(new DefaultItemAnimator());
        eventsList.setAdapter(adapter);
        int height = (int) getResources().getDimension(R.dimen.two_line_list_item_height);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), height);
        eventsList.addItemDecoration(decoration);

        // Start loading the child's details
        getActivity().getSupportLoaderManager().initLoader(7140, null, this);
        return v;
    }

    /**
     * Sets a band from the vertical middle of the picture at the given path as the toolbar
     * background. Returns unchanged for a null path, a missing file, no toolbar or an undecodable
     * file; an IOException from the region decoder is printed.
     */
    void setToolbarBackground(String backgroundUri) {
        Toolbar toolbar = ((AbstractCubsActivity) getActivity()).toolbar;
        if (backgroundUri != null) {
			File pictureFile = new File(backgroundUri);
			if (pictureFile.exists() && toolbar != null) {
				Bitmap b = BitmapFactory.decodeFile(backgroundUri);
				if (b == null) return; // a file that is not a picture
				b = b.copy(Bitmap.Config.ARGB_8888, true);
				if (!b.isMutable()) {
					Log.e("EventsFragment", "immutable bitmap");
				}
				try {
					// Crop a band from the middle of the picture that fits the toolbar
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(backgroundUri, true);
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					int desiredHeight = (int) getResources().getDimension(R.dimen.toolbar_child_height);
					int imgWidth = decoder.getWidth();
					// The band keeps the toolbar's aspect ratio in image pixels: a 1080 px wide
					// screen, a 270 px toolbar and a 2000 by 3000 picture give imgHeight 2000 *
					// 270 / 1080 = 500 and top (3000 - 500) / 2 = 1250, so rows 1250 to 1750 are
					// decoded.
					int imgHeight = imgWidth * desiredHeight / screenWidth;
					int top = (decoder.getHeight() - imgHeight) / 2;
					Bitmap bitmap = decoder.decodeRegion(new Rect(0, top, imgWidth, top + imgHeight),
							new BitmapFactory.Options()).copy(Bitmap.Config.ARGB_8888, true);
					decoder.recycle();
					toolbar.setBackground(new BitmapDrawable(getResources(), bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
    }

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		actionModeActive = true;
		return true;
	}

	/**
	 * Rebuilds the menu from scratch on each call. One event gets items by status: 1 or 3 get
	 * vaccinate and vaccinated till here, 2 gets undo and possibly edit date, 0 gets add to
	 * calendar, any other none. With nothing selected the mode is finished, forgotten and false
	 * returned.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int selectCount = adapter.selectedItems.size();
		menu.clear();
		if (selectCount == 1) {
			int position = adapter.getSelectedIds().get(0);
			ConciseEvent event = adapter.events.get(position);
			int status = event.getStatus();

			switch (status) {
				case 1:
				case 3:
					addMenuItem(menu, 8390, 1, R.string.vaccinate);
					addMenuItem(menu, 4160, 2, R.string.vaccinated_till_here);
					break;
				case 2:
					addMenuItem(menu, 2625, 3, R.string.undo_vaccination);

					// Offer date editing only when the two dates differ
					if (!event.getBirthDate().equals(event.getDueDate()))
						addMenuItem(menu, 2604, 4, R.string.edit_date);
					break;
                case 0:
                    addMenuItem(menu, 9030, 5, R.string.add_to_calendar);
                    break;
            }
            return true;
		} else if (selectCount > 1) {
			// Several selected events never include a status 0 one, since toggleSelection refuses
			// that mix, so only these two items apply.
			addMenuItem(menu, 8390, 1, R.string.vaccinate);
			addMenuItem(menu, 2625, 3, R.string.undo_vaccination);
			return true;
		} else {
			if (actionMode != null) actionMode.finish();
			actionMode = null;
		}
		return false;
	}

	/**
	 * Sorts the selected positions so the first is the lowest, maps each to its event, then acts
	 * by menu id; every handled id finishes the mode, whose destruction clears the selection, and
	 * an unknown id returns false.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handle = false;
		final List<Integer> selected = adapter.getSelectedIds();
		Collections.sort(selected);

		// Collect events that the user has selected
		SparseArray<ConciseEvent> selectedEvents = new SparseArray<>();
		for(int pos : selected) {
			selectedEvents.put(pos, adapter.events.get(pos));
		}

		long childId = child.id;

		switch (item.getItemId()) {
            case 9030: // add to calendar
                // Add to calendar is offered for a single selection only, so valueAt(0) is that
                // event; the insert intent starts an all-day entry at its getBirthDate time titled
                // by describeVaccines.
                ConciseEvent upcoming = selectedEvents.valueAt(0);
                startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, upcoming.getBirthDate().getMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                        .putExtra(CalendarContract.Events.TITLE, upcoming.describeVaccines(getActivity())));
                mode.finish();
                handle = true;
                break;
			case 4160: // vaccinated till here
				// E.g. lowest selected position 3 gives events 0 to 3 from the adapter's list:
				// four entries, all saved as done.
				SparseArray<ConciseEvent> events = new SparseArray<>(selected.get(0) + 1);

                // Collect every event up to and including the first selected one
                for(int i = 0; i <= selected.get(0); i++) {
                    events.put(i, adapter.events.get(i));
                }

                // The first argument is true when marking done and false when undoing; the
                // returned events, keyed by position, go back into the list through
                // restoreSelection.
                events = EventStore.saveEvents(true, events, childId, getActivity());
				restoreSelection(events);
				mode.finish();
                handle = true;
				break;
			case 2604: // edit date
				// The picked date arrives in onDateSelected.
				editedEvent = selectedEvents.valueAt(0);
				DatePickerFragment picker = new DatePickerFragment();
				// The field keeps the event because the result comes back later; the picker opens
				// on its completed date and replies through the target fragment.
				picker.calendarDate = editedEvent.getCompletedDate();
				picker.setTargetFragment(this, 0);
				picker.show(getFragmentManager(), "datePicker");
				mode.finish();
				handle = true;
				break;
			case 8390: // vaccinate
				events = EventStore.saveEvents(true, selectedEvents, childId, getActivity());
				restoreSelection(events);
				mode.finish();
                handle = true;
				break;
			case 2625: // undo vaccination
				events = EventStore.saveEvents(false, selectedEvents, childId, getActivity());
				restoreSelection(events);
				mode.finish();
                handle = true;
				break;
		}
		return handle;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		actionModeActive = false;
		actionMode = null;
		adapter.selectedItems.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only observes: every event feeds the gesture detector, and returning false leaves scrolling
	 * and row touches to the list.
	 */
	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	/**
	 * Writes the picked date into the edited event's register row and reloads the child, so the
	 * list shows the new date.
	 */
	@Override
	public void onDateSelected(DateTime date) {
		ContentValues values = new ContentValues();
		// toString writes the Joda DateTime as ISO 8601 text; the row is addressed by the event's
		// timestamp appended to REGISTER_URI.
		values.put("date", date.toString());
		getActivity().getContentResolver().update(Uri.withAppendedPath(CubsProvider.REGISTER_URI,
				String.valueOf(editedEvent.getTimestamp())), values, null, null);
		// Restarting loader 7140 reruns ChildLoader, and onLoadFinished then refreshes the list
		// through EventsHandler; editedEvent must have been set by the edit date action first.
		getActivity().getSupportLoaderManager().restartLoader(7140, null, this);
	}
}
