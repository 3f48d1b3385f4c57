package com.bratador.cubs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.bratador.cubs.R;
import com.bratador.cubs.app.CubsService;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.engine.DateUtils;
import com.bratador.cubs.engine.Vaccine;
import com.bratador.cubs.ui.drawer.NavigationDrawerFragment;

/**
 * Main activity hosting the navigation drawer sections.
 */
public class CubsActivity extends AbstractCubsActivity implements VaccineSelectListener,
        com.bratador.cubs.ui.drawer.NavigationDrawerCallbacks, ChildrenFragmentListener,
        ScheduleSelectionListener {
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private NavigationDrawerFragment drawerFragment;

    /**
     * Intent to Add a new Child
     */
    @Override
    public final void onAddChild() {
        EditChildActivity.startAdd(this);
    }

    /**
     * Fragment Selection Callback Method for the Navigation Drawer
     *
     * @param id Position of the selected drawer item
     */
    @Override
    public final void selectSection(int id) {
        // Drawer positions map to sections: 0 children, 1 schedules, 2 vaccines, 3 settings, 4
        // help. Every selection builds a new fragment instance.
        Toolbar toolbar = this.toolbar;
        assert toolbar != null;
        android.support.v4.app.FragmentManager sFragmentManager =
                getSupportFragmentManager();

        switch (id) {
            case 0:

                toolbar.setTitle(R.string.title_children);
                ChildrenFragment childrenFragment = new ChildrenFragment();
                sFragmentManager.beginTransaction()
                        .replace(R.id.container, childrenFragment)
                        .commit();
                break;
            case 1:
                toolbar.setTitle(R.string.title_schedules);
                ScheduleListFragment scheduleFragment =
                        new ScheduleListFragment();
                sFragmentManager.beginTransaction()
                        .replace(R.id.container, scheduleFragment)
                        .commit();
                break;
            case 2:
                toolbar.setTitle(R.string.title_vaccines);
                VaccinesFragment vaccinesFragment = new VaccinesFragment();
                sFragmentManager.beginTransaction()
                        .replace(R.id.container, vaccinesFragment)
                        .commit();
                break;
            case 3:
                toolbar.setTitle(R.string.title_settings);
                SettingsFragment settingsFragment =
                        new SettingsFragment();
                sFragmentManager.beginTransaction()
                        .replace(R.id.container, settingsFragment)
                        .commit();
                break;
            case 4:
                toolbar.setTitle(R.string.title_help);
                AboutFragment aboutFragment = new AboutFragment();
                sFragmentManager.beginTransaction()
                        .replace(R.id.container, aboutFragment)
                        .commit();
                break;
            default:
                // An unknown id only logs an error, and the current section and title stay
                // unchanged.
                Log.e("CubsActivity", getString(R.string.invalid_fragment_id));
        }
    }

    /**
     * children fragment interface
     *
     * @param child A Reference to the concise child class
     */
    @Override
    public final void onChildSelected(ConciseChild child) {
        ChildActivity.start(child, this);
    }

    /**
     * schedule selection fragment interface
     */
    @Override
    public final void onScheduleSelected(ConciseSchedule schedule) {
        ScheduleActivity.start(this, schedule);
    }

    /**
     * vaccine selection callback interface
     *
     * @param vaccine A reference to a vaccine class
     */
    @Override
    public final void onVaccineSelected(Vaccine vaccine) {
        VaccineActivity.start(this, vaccine);
    }

    /**
     * layout
     *
     * @return Layout id for the activity
     */
    @Override
    final int getLayoutId() {
        return R.layout.activity_cubs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code EditChildActivity.startAdd uses for the add-child flow.
        switch (requestCode) {
            case 101:
                // Only a successful save carries the new child in data. An abandoned add returns
                // RESULT_CANCELED with no child.
                if (resultCode == RESULT_OK) {
                    // The user added a child, so immediately go view this
                    // child.
                    ChildActivity.start((ConciseChild)
                            data.getParcelableExtra("child"), this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        NavigationDrawerFragment fragment = this.drawerFragment;
        // drawerLayout stays null until onCreate wires it. When the drawer can be closed, back
        // closes it instead of leaving the activity.
        if (fragment.drawerLayout != null && fragment.drawerLayout.isDrawerOpen(fragment.containerView)) {
            drawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is starting
     *
     * @param savedInstanceState If the activity is being re-initialized
     *                           after previously being shut down then
     *                           this Bundle contains the data it most
     *                           recently supplied in
     *                           onSaveInstanceState(Bundle). <b><i>Note: Otherwise it is null</i></b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, so the alarm is ensured whenever the main screen opens.
        CubsService.ensureAlarm(this);

        // Enable the navigation drawer fragment.
        android.support.v7.app.ActionBar actionBar =
                getSupportActionBar();
        assert actionBar != null;

        actionBar.setDisplayHomeAsUpEnabled(true);
        // The drawer fragment is declared in the layout under the id fragment_drawer.
        drawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);

        // For navigation drawer
        NavigationDrawerFragment fragment = drawerFragment;
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The container and the layout must be assigned before the toggle is built, because the
        // toggle takes the layout.
        fragment.containerView = fragment.getActivity().findViewById(R.id.fragment_drawer);
        fragment.drawerLayout = layout;
        fragment.drawerToggle = new com.bratador.cubs.ui.drawer.NavigationDrawerToggle(
                fragment, fragment.getActivity(), fragment.drawerLayout);
        // Show the drawer to a user who has not seen it yet
        if (!fragment.userLearnedDrawer && !fragment.fromSavedInstanceState) {
            // This is skipped when restoring from saved state, so a recreated activity does not
            // repeat it.
            fragment.drawerLayout.openDrawer(fragment.containerView);
        }
        // Posted so that it runs after onCreate returns instead of during it.
        fragment.drawerLayout.post(new com.bratador.cubs.ui.drawer.SyncStateRunnable(fragment));
        fragment.drawerLayout.setDrawerListener(fragment.drawerToggle);

        // Display the disclaimer until the user accepts it.
        boolean disclaimerAccepted =
                getSharedPreferences("app",
                        MODE_PRIVATE).getBoolean(
                        "disclaimer_accepted",
                        false);

        // The dialog shows on every launch until "disclaimer_accepted" is true in the "app"
        // preferences. A missing key reads as false, so a fresh install always sees it.
        if (!disclaimerAccepted) {
            String message = DateUtils.readAsset(this, "disclaimer.txt");
            new com.afollestad.materialdialogs.MaterialDialog.Builder(this).
                    title(R.string.disclaimer).
                    content(message).
                    positiveText(R.string.accept).
                    negativeText(android.R.string.cancel).
                    callback(new DisclaimerCallback(this)).
                    build().show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The drawer fragment gets the first claim on every item. Only items it does not consume
        // reach the default handling.
        if (drawerFragment.onOptionsItemSelected(item)) {
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
