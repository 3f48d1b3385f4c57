/*
 * Shows the saved children as a grid filled by a loader into a ChildAdapter, and lets the user
 * open, select, edit or delete them. Touches on the grid go through a gesture detector to
 * ChildrenGestureListener, which either hands a tapped child to the activity or drives a selection
 * mode. The selection lives in the adapter, and the support action mode's menu is rebuilt from its
 * size. Adding and opening go to the hosting activity through ChildrenFragmentListener; deleting
 * goes through a confirmation dialog with DeleteChildrenCallback. On first run a showcase points
 * at the add button.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.melnykov.fab.FloatingActionButton;
import com.bratador.cubs.R;
import com.bratador.cubs.content.ChildrenLoader;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.ui.adapters.ChildAdapter;

import java.util.ArrayList;

public final class ChildrenFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Object>, ActionMode.Callback, RecyclerView.OnItemTouchListener, View.OnClickListener, OnShowcaseEventListener {
  /**
   * Loader id; initLoader with the same id reconnects to the existing loader when the view is
   * created again.
   */
  private static final int LOADER_CHILDREN = 1448;
  private static final String FRAGMENT_CHILDREN = "ChildrenFragment";
  /**
   * Key in the "app" preferences file; an absent value counts as true, so the help shows on a
   * fresh install.
   */
  private static final String PREF_FIRST_RUN_CHILDREN = "first_run_list_children";
  private static final String STATE_ACTION_MODE_ACTIVE = "actionModeActive";
  private static final String STATE_SELECTED_ITEMS = "selectedItems";

  /**
   * Hosting activity, set in onAttach and cleared in onDetach; it receives add and open requests.
   */
  ChildrenFragmentListener listener;
  RecyclerView recyclerView;
  ChildAdapter adapter;
  ActionMode actionMode;
  /**
   * True from onCreateActionMode until onDestroyActionMode; the gesture listener reads it to
   * choose between opening and selecting.
   */
  boolean actionModeActive;
  private FloatingActionButton fab;
  private GridLayoutManager layoutManager;
  private GestureDetectorCompat gestureDetector;

  /**
   * Flips one adapter position in the selection and redraws that item. The menu is rebuilt only
   * when the count passes through one. Selecting a first child goes from 0 to 1 and shows edit,
   * and a second goes from 1 to 2 and hides it. A third goes from 2 to 3 and leaves the menu
   * alone, while deselecting the last goes from 1 to 0, and onPrepareActionMode then finishes the
   * mode.
   */
  void toggleSelection(int position) {
    int beforeCount = adapter.selectedItems.size();

    if (adapter.selectedItems.get(position, false)) {
      adapter.selectedItems.delete(position);
    } else {
      adapter.selectedItems.put(position, true);
    }
    adapter.notifyItemChanged(position);

    int afterCount = adapter.selectedItems.size();

    // The menu differs between a single and multiple selected children
    if (beforeCount == 1 || afterCount == 1) {
      actionMode.invalidate();
    }

    // The title shows the count after the change.
    if (actionMode != null) {
      String title = getString(R.string.children_selected, afterCount);
      actionMode.setTitle(title);
    }
  }

  void startActionMode() {
    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
  }

  /**
   * Builds a new grid manager for the current orientation, with three columns in landscape and two
   * otherwise, and attaches it to the list.
   */
  private void updateLayoutManager() {
    int rotation = getResources().getConfiguration().orientation;

    if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
      layoutManager = new GridLayoutManager(getActivity(), 3);
    } else {
      layoutManager = new GridLayoutManager(getActivity(), 2);
    }

    recyclerView.setLayoutManager(layoutManager);
  }

  @Override
  public Loader<Object> onCreateLoader(int id, Bundle args) {
    return new ChildrenLoader(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_children, container, false);
    view.setTag(FRAGMENT_CHILDREN);

    // The detector only sees the touches passed on by onInterceptTouchEvent; its callbacks decide
    // what taps and long presses do.
    gestureDetector = new GestureDetectorCompat(getActivity(), new ChildrenGestureListener(this));

    recyclerView = (RecyclerView) view.findViewById(R.id.children);
    fab = (FloatingActionButton) view.findViewById(R.id.fab);

    adapter = new ChildAdapter();

    updateLayoutManager();

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnItemTouchListener(this);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    fab.setOnClickListener(this);

    // Starts the children loader or reconnects to it; results arrive in onLoadFinished.
    getLoaderManager().initLoader(LOADER_CHILDREN, null, this);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    listener = null;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Fails at attach time when the activity does not implement ChildrenFragmentListener, since
    // the add button and taps call it without checks.
    try {
      listener = (ChildrenFragmentListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() +
          " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Enable the options menu and refresh it when the fragment is already shown
    setHasOptionsMenu(true);

    super.onCreate(savedInstanceState);
  }

  /**
   * Runs however the mode ends, including finish() after edit or delete and after the last child
   * is deselected. The selection is dropped and every item redrawn so no highlight remains.
   */
  @Override
  public void onDestroyActionMode(ActionMode mode) {
    actionMode = null;
    actionModeActive = false;

    adapter.selectedItems.clear();
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onLoadFinished(Loader<Object> loader, Object response) {
    // The loader's result is taken to be a list of ConciseChild; the cast is unchecked.
    ArrayList<ConciseChild> children = (ArrayList<ConciseChild>) response;

    adapter.setChildren(children);
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    actionModeActive = true;

    return true;
  }

  /**
   * selectedIds holds adapter positions captured now, so the dialog callback acts on what was
   * selected when delete was pressed.
   */
  @Override
  public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
    boolean eventHandled = false;
    final ArrayList<ConciseChild> allChildren = adapter.children;
    final ArrayList<Integer> selectedIds = adapter.getSelectedIds();

    switch (item.getItemId()) {
      // Edit is only in the menu with exactly one selection, because onPrepareActionMode removes
      // it otherwise, so the first position is the only one.
      case R.id.action_edit:
        int childIndex = adapter.getSelectedIds().get(0);
        ConciseChild child = allChildren.get(childIndex);

        EditChildActivity.startEdit(getActivity(), child);

        // Ends the mode after launching the editor, which clears the selection.
        mode.finish();
        eventHandled = true;
        break;
      // The mode stays open while the dialog shows. DeleteChildrenCallback finishes it after
      // deleting, and cancelling keeps the selection.
      case R.id.action_delete:
        new MaterialDialog.Builder(getActivity())
            .content(R.string.warning_delete_children, adapter.selectedItems.size())
            .positiveText(R.string.okay)
            .negativeText(R.string.cancel)
            .callback(new DeleteChildrenCallback(this, selectedIds, allChildren, mode))
            .build()
            .show();

        eventHandled = true;
        break;
    }

    // False for items not handled above.
    return eventHandled;
  }

  /**
   * Feeds every touch to the gesture detector but returns false, so the list still scrolls and
   * gets its own touches.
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
   * An empty list makes the adapter drop the old data.
   */
  @Override
  public void onLoaderReset(Loader<Object> loader) {
    adapter.setChildren(new ArrayList<ConciseChild>());
  }

  /**
   * Clears and rebuilds the menu on each call. With a selection it inflates the full menu and
   * removes edit when more than one child is selected. With none it finishes the mode and returns
   * false.
   */
  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    boolean eventHandled = true;
    final int selectedCount = adapter.selectedItems.size();
    menu.clear();

    if (mode != null && selectedCount > 0) {
      mode.getMenuInflater().inflate(R.menu.action_mode_children, menu);

      if (selectedCount > 1) {
        menu.removeItem(R.id.action_edit);
      }
    } else {
      if (mode != null) {
        if (actionMode != null) {
          actionMode.finish();
        }

        actionMode = null;
      }

      eventHandled = false;
    }

    return eventHandled;
  }

  @Override
  public void onShowcaseViewHide(ShowcaseView showcaseView) {

  }

  @Override
  public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

  }

  @Override
  public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

  }

  /**
   * The first-run flag is read and cleared at once, so the showcase over the add button appears at
   * most once, even if the user leaves before closing it.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Context context = getActivity();
    final boolean showHelp = context.getSharedPreferences("app", 0)
        .getBoolean(PREF_FIRST_RUN_CHILDREN, true);

    if (showHelp) {
      SharedPreferences.Editor editor = context.getSharedPreferences("app", 0).edit();
      editor.putBoolean(PREF_FIRST_RUN_CHILDREN, false);
      editor.apply();
    }

    // On the first run, point the user at the add button
    if (showHelp) {
      ShowcaseView.Builder builder = new ShowcaseView.Builder(getActivity());
      ViewTarget target = new ViewTarget(fab);
      builder.setTarget(target);
      builder.setContentTitle(R.string.help_add_child_title);
      builder.setContentText(R.string.help_add_child_text);
      builder.setStyle(R.style.ShowcaseTheme_Light_Cubs);
      builder.setShowcaseEventListener(this);
      // Touching outside the highlighted button closes the help.
      builder.hideOnTouchOutside();
      builder.build();
    } else {
      getChildFragmentManager();
    }
  }

  @Override
  public void onShowcaseViewShow(ShowcaseView showcaseView) {
    getChildFragmentManager();
  }

  /**
   * Saves whether the mode was active and which positions were selected.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(STATE_ACTION_MODE_ACTIVE, actionModeActive);
    outState.putIntegerArrayList(STATE_SELECTED_ITEMS, adapter.getSelectedIds());

    super.onSaveInstanceState(outState);
  }

  /**
   * Only the add button uses this listener; any other view id throws.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fab:
        listener.onAddChild();
        break;
      default:
        throw new UnsupportedOperationException("View " + v.getId() + " not supported!");
    }
  }

  /**
   * Picks the column count again when the orientation changes without the fragment being
   * recreated.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    updateLayoutManager();
  }
}
