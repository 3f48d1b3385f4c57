/*
 * Base activity: each subclass supplies a layout id, and onCreate sets that layout as content and
 * installs its toolbar as the support action bar.
 */
package com.bratador.cubs.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.bratador.cubs.R;

public abstract class AbstractCubsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Stays null when the layout has no R.id.toolbar view; VaccinesFragment reads this field
     * directly.
     */
    Toolbar toolbar;

    abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        } else {
            Log.e("BaseActivity", "Toolbar is null");
        }
    }

}
