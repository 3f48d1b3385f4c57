/*
 * Shows the about screen. onCreate places an AboutFragment in the layout's container, and the
 * action bar's Up button returns to the parent activity through onOptionsItemSelected.
 */
package com.bratador.cubs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.bratador.cubs.R;

/**
 * About activity for the app.
 */
public class AboutActivity extends AbstractCubsActivity {
    @Override
    final int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enable up button
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        AboutFragment fragment = new AboutFragment();

        if (savedInstanceState == null) {
            // On re-creation the fragment manager restores the earlier AboutFragment itself, so
            // adding only on a fresh start avoids a second copy in the container.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // CLEAR_TOP with SINGLE_TOP brings an existing parent instance forward and drops
                // activities above it, rather than stacking a new parent.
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
