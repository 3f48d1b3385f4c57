/*
 * Hosts a ScheduleFragment for one schedule. start packs a ConciseSchedule into the intent, and
 * onCreate reads it back and passes only its id to the fragment. A schedule event picked in the
 * fragment opens EventActivity, and the Up button returns to the declared parent activity.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.engine.ScheduleEvent;

public class ScheduleActivity extends AbstractCubsActivity implements ScheduleListener {

    /**
     * The extra key "schedule" must match the one onCreate reads; the ConciseSchedule travels as a
     * Parcelable.
     */
    public static void start(Context context, ConciseSchedule conciseSchedule) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra("schedule", conciseSchedule);
        context.startActivity(intent);
    }

    @Override
    final int getLayoutId() {
        return R.layout.activity_schedule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on activity_schedule having the toolbar that AbstractCubsActivity installs as the
        // action bar.
        android.support.v7.app.ActionBar ab = super.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        ConciseSchedule conciseSchedule = intent.getParcelableExtra("schedule");
        // The fragment is built on every create but added only on the first; on re-creation the
        // fragment manager restores the earlier one from saved state.
        ScheduleFragment fragment = ScheduleFragment.newInstance(conciseSchedule.getId());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return switch (item.getItemId()) {
            case android.R.id.home -> {
                // This is called when the Home (Up) button is pressed in the action bar.
                // Navigate up to the logical parent activity.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // CLEAR_TOP with SINGLE_TOP reuses a parent instance already on the back stack
                // instead of stacking a new copy.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, upIntent);

                yield true;
            }
            default -> super.onOptionsItemSelected(item);
        };
    }

    /**
     * ScheduleListener callback; forwards the picked event to EventActivity.
     */
    @Override
    public final void onScheduleEventSelected(ScheduleEvent scheduleEvent) {
        EventActivity.startScheduleEvent(this, scheduleEvent);
    }

}
