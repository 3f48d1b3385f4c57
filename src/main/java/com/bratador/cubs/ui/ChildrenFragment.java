package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.af;
import android.support.v7.widget.bv;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.bratador.cubs.R;
import com.bratador.cubs.content.ChildrenLoader;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.ui.adapters.ChildAdapter;

import java.util.ArrayList;

/**
 * Shows the children in a grid. A tap opens a child through the listener, a long press calls
 * startActionMode and selects, and the add button asks the host to add a child.
 */
public final class ChildrenFragment extends Fragment
    implements al, android.support.v7.b.b, bv, View.OnClickListener, com.b.a.a.h {
  private static final int LOADER_CHILDREN = 1448;
  private static final String FRAGMENT_CHILDREN = "ChildrenFragment";
  private static final String PREF_FIRST_RUN_CHILDREN = "first_run_list_children";
  private static final String STATE_ACTION_MODE_ACTIVE = "actionModeActive";
  private static final String STATE_SELECTED_ITEMS = "selectedItems";

  ChildrenFragmentListener listener;
  RecyclerView recyclerView;
  ChildAdapter adapter;
  android.support.v7.b.a_2 actionMode;
  /**
   * Set true in a(mode, menu) and false in a(mode). The gesture listener reads it to choose
   * between toggling selection and opening a child.
   */
  boolean actionModeActive;
  private FloatingActionButton fab;
  private af layoutManager;
  private android.support.v4.view.q gestureDetector;

  void toggleSelection(int position) {
    int beforeCount = adapter.selectedItems.size();

    if (adapter.selectedItems.get(position, false)) {
      // An unselected position is deleted rather than stored as false, so size() always equals the
      // number of selected children.
      adapter.selectedItems.delete(position);
    } else {
      adapter.selectedItems.put(position, true);
    }
    adapter.a(position);

    int afterCount = adapter.selectedItems.size();

    // The menu differs between a single and multiple selected children
    if (beforeCount == 1 || afterCount == 1) {
      actionMode.d();
    }

    if (actionMode != null) {
      // Formatted with the new count, for example a third selection gives the plural string with
      // 3.
      String title = a(R.string.children_selected, afterCount);
      actionMode.b(title);
    }
  }

  void startActionMode() {
    actionMode = ((android.support.v7.app.d) D).a(this);
  }

  /**
   * Landscape gets three columns and every other orientation gets two. This runs on view creation
   * and on every configuration change.
   */
  private void updateLayoutManager() {
    int rotation = f().getConfiguration().orientation;

    if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
      layoutManager = new af(3);
    } else {
      layoutManager = new af(2);
    }

    recyclerView.setLayoutManager(layoutManager);
  }

  @Override
  public android.support.v4.a.k a(int id) {
    // The id is ignored because LOADER_CHILDREN is the only loader started here.
    return new ChildrenLoader(D);
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.fragment_children, container, false);
    view.setTag(FRAGMENT_CHILDREN);

    gestureDetector = new android.support.v4.view.q(D, new ChildrenGestureListener(this));

    recyclerView = (RecyclerView) view.findViewById(R.id.children);
    fab = (FloatingActionButton) view.findViewById(R.id.fab);

    adapter = new ChildAdapter();

    updateLayoutManager();

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.a(this);
    recyclerView.setItemAnimator(new android.support.v7.widget.t());
    recyclerView.setAdapter(adapter);
    fab.setOnClickListener(this);

    // The adapter is set before the loader starts, so a result delivered to a(Object) always finds
    // it.
    j().a(LOADER_CHILDREN, this);

    return view;
  }

  @Override
  public void a() {
    super.a();

    // Drops the listener set in a(Activity), so the fragment keeps no reference to the old host.
    listener = null;
  }

  @Override
  public void a(Activity activity) {
    super.a(activity);

    try {
      // The host activity must implement ChildrenFragmentListener, or attaching fails with
      // ClassCastException.
      listener = (ChildrenFragmentListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() +
          " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void a(Bundle savedInstanceState) {
    // Enable the options menu and refresh it when the fragment is already shown
    if (!N) {
      N = true;
      if (h() && !J) {
        D.e_();
      }
    }

    super.a(savedInstanceState);
  }

  @Override
  public void a(android.support.v7.b.a_2 mode) {
    actionMode = null;
    actionModeActive = false;

    // Ending the mode clears every selection, so the next long press starts from an empty
    // selection.
    adapter.selectedItems.clear();
    adapter.a.a();
  }

  @Override
  public void a(Object response) {
    // Unchecked cast that assumes the loader always returns an ArrayList of ConciseChild.
    ArrayList<ConciseChild> children = (ArrayList<ConciseChild>) response;

    adapter.setChildren(children);
  }

  @Override
  public boolean a(android.support.v7.b.a_2 mode, Menu menu) {
    actionModeActive = true;

    return true;
  }

  @Override
  public boolean a(android.support.v7.b.a_2 mode, final MenuItem item) {
    boolean eventHandled = false;
    // This is the adapter's own list, so DeleteChildrenCallback removes rows from the list the
    // adapter shows.
    final ArrayList<ConciseChild> allChildren = adapter.children;
    final ArrayList<Integer> selectedIds = adapter.getSelectedIds();

    switch (item.getItemId()) {
      case R.id.action_edit:
        // Edit is only on the menu when exactly one child is selected, so index 0 is that child's
        // position.
        int childIndex = adapter.getSelectedIds().get(0);
        ConciseChild child = allChildren.get(childIndex);

        EditChildActivity.startEdit(D, child);

        mode.c();
        eventHandled = true;
        break;
      case R.id.action_delete:
        // Nothing is removed here; deletion happens only in DeleteChildrenCallback.
        new com.a.a.g(D)
            .a(new Object[]{adapter.selectedItems.size()})
            .b(R.string.okay)
            .c(R.string.cancel)
            .a(new DeleteChildrenCallback(this, selectedIds, allChildren, mode))
            .b()
            .show();

        eventHandled = true;
        break;
    }

    return eventHandled;
  }

  @Override
  public boolean a(MotionEvent e) {
    gestureDetector.a(e);

    // Returning false leaves the event unconsumed, so the gesture detector only observes it.
    return false;
  }

  @Override
  public void b() {
    // Replaces the rows with an empty list rather than keeping the old ones shown.
    adapter.setChildren(new ArrayList<ConciseChild>());
  }

  @Override
  public boolean b(android.support.v7.b.a_2 mode, Menu menu) {
    boolean eventHandled = true;
    final int selectedCount = adapter.selectedItems.size();
    // The menu is rebuilt on every call so its items match the current selection count.
    menu.clear();

    // With nothing selected, the mode is closed, dropped and false is returned.
    if (mode != null && selectedCount > 0) {
      mode.a().inflate(R.menu.action_mode_children, menu);

      if (selectedCount > 1) {
        // Edit applies to a single child only.
        menu.removeItem(R.id.action_edit);
      }
    } else {
      if (mode != null) {
        if (actionMode != null) {
          actionMode.c();
        }

        actionMode = null;
      }

      eventHandled = false;
    }

    return eventHandled;
  }

  @Override
  public void b_() {

  }

  @Override
  public void c() {

  }

  @Override
  public void c(Bundle savedInstanceState) {
    super.c(savedInstanceState);

    Context context = D;
    // The flag defaults to true, so help shows until false is stored. It is written before the
    // help appears, so an interrupted showcase is not shown again.
    final boolean showHelp = context.getSharedPreferences("app", 0)
        .getBoolean(PREF_FIRST_RUN_CHILDREN, true);

    if (showHelp) {
      SharedPreferences.Editor editor = context.getSharedPreferences("app", 0).edit();
      editor.putBoolean(PREF_FIRST_RUN_CHILDREN, false);
      editor.apply();
    }

    // On the first run, point the user at the add button
    if (showHelp) {
      com.b.a.a.y builder = new com.b.a.a.y(D);
      com.b.a.a.a.c target = new com.b.a.a.a.c(fab);
      builder.a.setTarget(target);
      builder.a.setContentTitle(builder.b.getString(R.string.help_add_child_title));
      builder.a.setContentText(builder.b.getString(R.string.help_add_child_text));
      builder.a.setStyle(R.style.ShowcaseTheme_Light_Cubs);
      builder.a.setOnShowcaseEventListener(this);
      builder.a.setBlocksTouches(true);
      builder.a.setHideOnTouchOutside(true);
      com.b.a.a.u.a(builder.a, builder.b);
    } else {
      g();
    }
  }

  @Override
  public void d() {
    g();
  }

  @Override
  public void d(Bundle outState) {
    outState.putBoolean(STATE_ACTION_MODE_ACTIVE, actionModeActive);
    // Selection is saved as adapter positions, which stay meaningful only while the list order is
    // unchanged.
    outState.putIntegerArrayList(STATE_SELECTED_ITEMS, adapter.getSelectedIds());

    super.d(outState);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fab:
        listener.onAddChild();
        break;
      default:
        // Only the add button registers this fragment, so any other id means wrong wiring.
        throw new UnsupportedOperationException("View " + v.getId() + " not supported!");
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    updateLayoutManager();
  }
}
