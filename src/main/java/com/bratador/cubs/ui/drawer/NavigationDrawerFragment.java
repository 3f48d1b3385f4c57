/*
 * Shows the main screen's sections as a single-choice list and reports the chosen position to the
 * hosting activity through NavigationDrawerCallbacks.selectSection. The selection lives in
 * currentPosition, which is saved in the instance state and restored in onCreate, and is applied
 * again on the first onResume only, guarded by sectionShown. A tap selects the item and then
 * closes the drawer through drawerLayout and containerView, so the activity must set those, and
 * drawerToggle for onOptionsItemSelected, before the user can act. userLearnedDrawer is read from
 * the default preferences here and written by NavigationDrawerToggle when the drawer first opens.
 */
package com.bratador.cubs.ui.drawer;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratador.cubs.R;

/**
 * The navigation drawer, a list of the sections of the main screen. The hosting activity must
 * implement {@link NavigationDrawerCallbacks}; it sets containerView, drawerLayout and
 * drawerToggle in its onCreate.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * This is the preference key that NavigationDrawerToggle sets to true on the first opening. It
     * is package-private so the toggle can reach it.
     */
    static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    public View containerView;
    public DrawerLayout drawerLayout;
    public NavigationDrawerToggle drawerToggle;
    /**
     * This is loaded in onCreate and set to true by the toggle. Since the toggle writes only while
     * it is false, the preference is written at most once per fragment.
     */
    public boolean userLearnedDrawer;
    public boolean fromSavedInstanceState;
    private ListView listView;
    /**
     * The selected section, 0 (children) at first.
     */
    private int currentPosition;
    /**
     * Without this guard, each later resume, for example after returning from another screen,
     * would select the section again and call selectSection once more.
     */
    private boolean sectionShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);
        fromSavedInstanceState = savedInstanceState != null;
        if (fromSavedInstanceState) {
            // Without a saved state, the position stays at its default of 0.
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Positions follow CubsActivity.selectSection.
        listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        // Single choice lets setItemChecked in selectItem highlight just one row, using the
        // activated list item layout.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The order of these titles fixes the positions passed to selectSection: 0 is children, 1
        // schedules, 2 vaccines, 3 settings and 4 help.
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1, new String[]{
                getString(R.string.title_children),
                getString(R.string.title_schedules),
                getString(R.string.title_vaccines),
                getString(R.string.title_settings),
                getString(R.string.title_help)}));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selected on the first resume, because the activity sets its own title on the toolbar
        // after onCreate, which would replace the section's title.
        if (!sectionShown) {
            sectionShown = true;
            selectItem(currentPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
        // closeDrawer dereferences drawerLayout and containerView, so the activity must have set
        // both before any tap arrives.
        closeDrawer();
    }

    private void selectItem(int position) {
        currentPosition = position;
        // Checking the row here keeps the highlight in step when the selection comes from onResume
        // rather than from a tap.
        listView.setItemChecked(position, true);
        ((NavigationDrawerCallbacks) getActivity()).selectSection(position);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(containerView);
    }

    /**
     * Lets the toggle handle the home button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle must be set before any menu item is selected. Its result decides whether
        // the item counts as handled.
        return drawerToggle.onOptionsItemSelected(item);
    }
}
