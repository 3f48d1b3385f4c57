/*
 * Shows the vaccines of one schedule event, either as seen for a particular child or for a
 * schedule in general. startChildEvent and startScheduleEvent tag the intent with the action
 * "child_event" or "schedule_event". onCreate picks the matching VaccinesFragment variant and
 * titles the action bar with the event's period. Tapping a vaccine in the fragment comes back
 * through onVaccineSelected and opens VaccineActivity.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.engine.ScheduleEvent;
import com.bratador.cubs.engine.Vaccine;

public class EventActivity extends AbstractCubsActivity
        implements VaccineSelectListener {
    public static void startChildEvent(Context context,
            ConciseEvent event,
            ConciseSchedule schedule) {
        Intent intent = new Intent(context, EventActivity.class);
        // onCreate branches on this action string; the child variant also carries the schedule.
        intent.setAction("child_event");
        intent.putExtra("event", event);
        intent.putExtra("schedule", schedule);
        context.startActivity(intent);
    }

    public static void startScheduleEvent(Context context,
            ScheduleEvent event) {
        Intent intent = new Intent(context, EventActivity.class);
        // No schedule extra here, because the schedule-event variant of VaccinesFragment needs
        // only the event.
        intent.setAction("schedule_event");
        intent.putExtra("event", event);
        context.startActivity(intent);
    }

    @Override
    public final void onVaccineSelected(Vaccine vaccine) {
        VaccineActivity.start(this, vaccine);
    }

    @Override
    final int getLayoutId() {
        return R.layout.activity_event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        String title;
        Fragment fragment;
        Intent intent = getIntent();
        String action = intent.getAction();
        // An action other than the two set by the start methods throws.
        if (action.equals("child_event")) {
            ConciseEvent event = intent.getParcelableExtra("event");
            fragment = VaccinesFragment.newInstance(
                    event,
                    (ConciseSchedule)
                            intent.getParcelableExtra("schedule"));
            // The title is the event's period, formatted by the event itself using this context.
            title = event.formatPeriod(this);
        } else if (action.equals("schedule_event")) {
            // Show all vaccines for event
            ScheduleEvent event =
                    intent.getParcelableExtra("event");
            fragment = VaccinesFragment
                    .newInstance(event);
            title = event.formatPeriod(this);
        } else {
            throw new UnsupportedOperationException();
        }

        actionBar.setTitle(title);

        // On re-creation the fragment manager restores the existing fragment, so it is only added
        // on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // CLEAR_TOP with SINGLE_TOP returns to an existing parent instance rather than
                // stacking a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
