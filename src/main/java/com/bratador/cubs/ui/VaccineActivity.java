/*
 * Shows one vaccine. start puts the Vaccine into the intent, and onCreate reads it back, titles
 * the action bar with its name and, on first creation only, adds a VaccineFragment for it. The Up
 * button returns to the declared parent activity.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.Vaccine;

public class VaccineActivity extends AbstractCubsActivity {

    /**
     * Filled from the intent extra in onCreate; null before that.
     */
    private Vaccine vaccine;

    public static void start(Context context, Vaccine vaccine) {
        Intent intent = new Intent(context, VaccineActivity.class);
        intent.putExtra("vaccine", vaccine);
        context.startActivity(intent);
    }

    @Override
    final int getLayoutId() {
        return R.layout.activity_vaccine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one start writes.
        vaccine = getIntent().getParcelableExtra("vaccine");

        // Relies on activity_vaccine having the toolbar that AbstractCubsActivity installs as the
        // action bar.
        android.support.v7.app.ActionBar toolbarActionBar = super.getSupportActionBar();
        toolbarActionBar.setDisplayHomeAsUpEnabled(true);
        // The vaccine's name fills R.string.title_vaccine's format argument.
        toolbarActionBar.setTitle(getString(R.string.title_vaccine, vaccine.getName()));
        VaccineFragment fragment = VaccineFragment.newInstance(vaccine);
        // Added only on first creation; after re-creation the fragment manager restores the
        // earlier fragment together with its arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vaccine, menu);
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

}
