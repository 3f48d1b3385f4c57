/*
 * Shows one child's events. start packs the child into the intent, and onCreate unpacks it, titles
 * the action bar and hosts an EventsFragment. That fragment later reports the fully loaded Child
 * through onChildSelected and tapped events through onEventSelected. Loading the child rebuilds
 * the options menu so its schedule-dependent items appear, and the item ids 1 to 4 built in
 * onCreateOptionsMenu are the ones onOptionsItemSelected dispatches on. The floating button opens
 * the child in EditChildActivity for editing.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;
import com.bratador.cubs.R;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ChildDue;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.engine.ConciseSchedule;

public class ChildActivity extends AbstractCubsActivity implements
        View.OnClickListener, EventsListener {
    /**
     * The child as passed in the start intent, set once in onCreate and reused for the title, the
     * edit button and the delete warning.
     */
    ConciseChild child;
    /**
     * Null until the events fragment reports the loaded child; the menu adds items 2 to 4 only
     * when it is set, which is what lets their handlers read its schedule without a null check.
     */
    private Child currentChild;

    public static void start(ConciseChild child, Context context) {
        Intent intent = new Intent(context, ChildActivity.class);
        // Stored under the "child" key, which onCreate reads back.
        intent.putExtra("child", child);
        context.startActivity(intent);
    }

    @Override
    public final void onChildSelected(Child child) {
        this.currentChild = child;
        // Forces onCreateOptionsMenu to run again, now with currentChild set.
        invalidateOptionsMenu();
    }

    @Override
    public final void onEventSelected(ConciseEvent event, ConciseSchedule schedule) {
        EventActivity.startChildEvent(this, event, schedule);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Respond to the action bar's Up/Home button
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // CLEAR_TOP plus SINGLE_TOP returns to an existing parent instance instead of opening a
        // new one above this activity.
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NavUtils.navigateUpTo(this, upIntent);
        return true;
    }

    @Override
    final int getLayoutId() {
        return R.layout.activity_child;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                EditChildActivity.startEdit(this, child);
                break;
            default:
                // Only the floating action button registers this activity as its click listener,
                // so any other view id is rejected with an exception.
                throw new UnsupportedOperationException(
                        "View " + v.getId() + " not supported!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve information about the child
        Intent startIntent = getIntent();
        Parcelable extra = startIntent.getParcelableExtra("child");
        // The extra may arrive as a ConciseChild or as a ChildDue; the latter is converted so the
        // rest of the activity works with one type.
        if (extra instanceof ConciseChild) {
            this.child = (ConciseChild)extra;
        } else if (extra instanceof ChildDue) {
            this.child = ConciseChild.fromChildDue((ChildDue)extra);
        }

        FloatingActionButton fab = (FloatingActionButton)
                findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // Display the child name on the action bar for convenience
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(child.name);

        EventsFragment eventsFragment = EventsFragment.newInstance(child);
        // After re-creation the fragment manager restores the earlier fragment, so it is only
        // added on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container, eventsFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each call, so clearing first keeps items from piling up after
        // invalidateOptionsMenu.
        menu.clear();
        menu.add(Menu.NONE, 1, 1, R.string.action_delete).
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        if (currentChild != null) {
            // Add remaining (conditional) menu items once the child is loaded
            menu.add(Menu.NONE, 2, 2, R.string.action_view_link);
            ConciseSchedule schedule = currentChild.mainSchedule;

            // The description item is offered only when getLogoUrl returns non-empty text, which
            // case 3 then shows as the dialog body.
            if (schedule.getLogoUrl().length() > 0) {
                // Add description menu item
                menu.add(Menu.NONE, 3, 3, R.string.action_description);
            }

            // Likewise the notes item needs non-empty getInfoUrl text, which case 4 shows.
            if (schedule.getInfoUrl().length() > 0) {
                // Add notes menu item
                menu.add(Menu.NONE, 4, 4, R.string.action_notes);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Call the appropriate action depending on the item
        switch (item.getItemId()) {
            case 1:
                // Asks for confirmation and names the child in the warning; what happens on
                // confirm is left to ChildDialogCallback.
                new com.afollestad.materialdialogs.MaterialDialog.Builder(this).
                        content(getString(R.string.warning_delete_child, child.name)).
                        positiveText(R.string.okay).
                        negativeText(R.string.cancel).
                        callback(new ChildDialogCallback(this)).
                        build().show();
                break;
            case 2:
                // Link to full schedule for this child
                ConciseSchedule schedule = currentChild.mainSchedule;
                // Hands the schedule's website to whatever app handles ACTION_VIEW for that URI.
                startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(schedule.getWebsite())));
                break;
            case 3: {
                // Description of schedule
                ConciseSchedule mainSchedule = currentChild.mainSchedule;
                // Titles the dialog with the schedule name and its country name in the device's
                // current locale.
                String title = getString(
                        R.string.schedule_with_country,
                        mainSchedule.getName(),
                        mainSchedule.getCountryName(getResources().
                                getConfiguration().locale));
                new com.afollestad.materialdialogs.MaterialDialog.Builder(this).
                        title(title).
                        content(mainSchedule.getLogoUrl()).
                        positiveText(R.string.okay).
                        build().show();
                break;
            }
            case 4: {
                // Notes for schedule
                ConciseSchedule mainSchedule = currentChild.mainSchedule;
                String title = getString(
                        R.string.schedule_with_country,
                        mainSchedule.getName(),
                        mainSchedule.getCountryName(getResources().
                                getConfiguration().locale));
                new com.afollestad.materialdialogs.MaterialDialog.Builder(this).
                        title(title).
                        content(mainSchedule.getInfoUrl()).
                        positiveText(R.string.okay).
                        build().show();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
