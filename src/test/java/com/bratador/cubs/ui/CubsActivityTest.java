package com.bratador.cubs.ui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.ui.drawer.NavigationDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CubsActivityTest {
    @Before
    public void setUp() {
        Host.startProvider();
    }

    @Test
    public void launchShowsChildrenSectionDrawerAndDisclaimer() throws Exception {
        CubsActivity activity = Robolectric.buildActivity(CubsActivity.class).setup().get();
        Host.settle(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ChildrenFragment);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Children", toolbar.getTitle().toString());
        RecyclerView children = activity.findViewById(R.id.children);
        assertNotNull(children.getAdapter());

        NavigationDrawerFragment drawer = (NavigationDrawerFragment)
                activity.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        assertTrue(drawer.drawerLayout.isDrawerOpen(drawer.containerView));

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        TextView title = ((MaterialDialog) disclaimer).getTitleView();
        assertEquals("Disclaimer", title.getText().toString());
    }
}
