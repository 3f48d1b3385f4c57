/*
 * Robolectric tests of the main activity. launch builds CubsActivity and waits until the container
 * holds the children section. The package-private static helpers find the drawer, tap sections,
 * draw frames, click the navigation button, search views and compute the next alarm time. The
 * tests cover the first-run state (children section, open drawer, disclaimer), accepting or
 * cancelling the disclaimer, the daily check alarm, drawer navigation and its toggle, back
 * handling and the help text. Drawer slides only advance through frames, which alternates looper
 * time with drawing the decor view.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.app.CubsService;
import com.bratador.cubs.ui.drawer.NavigationDrawerFragment;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CubsActivityTest {
    /**
     * The default preferences, where the tests set notification_time and read
     * navigation_drawer_learned.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Host.startProvider();
    }

    @Test
    public void launchShowsChildrenSectionDrawerAndDisclaimer() throws Exception {
        CubsActivity activity = launch();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Children", toolbar.getTitle().toString());
        RecyclerView children = activity.findViewById(R.id.children);
        assertNotNull(children.getAdapter());
        // A fresh launch opens the drawer; the toggle test shows it stays closed once
        // navigation_drawer_learned is set.
        assertTrue(drawerOpen(activity));

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        TextView title = ((MaterialDialog) disclaimer).getTitleView();
        assertEquals("Disclaimer", title.getText().toString());
        assertTrue(((MaterialDialog) disclaimer).getContentView().getText().toString()
                .startsWith("Cubs is a reminder aid for keeping track"));
    }

    @Test
    public void disclaimerShowsUntilAcceptedAndCancelLeaves() throws Exception {
        CubsActivity first = launch();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(first.isFinishing());

        // Because nothing was accepted, the next launch shows the disclaimer again.
        CubsActivity second = launch();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing() || second.isFinishing());
        // Acceptance is stored in the "app" preferences file, not in the default preferences used
        // elsewhere.
        assertTrue(second.getSharedPreferences("app", Context.MODE_PRIVATE)
                .getBoolean("disclaimer_accepted", false));

        launch();
        // After acceptance, a launch shows no new dialog, so the latest dialog is still the one
        // accepted above.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dailyAlarmIsSetOnce() throws Exception {
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The first launch schedules a daily repeat at the next 08:00; for example, at 09:15 that
        // is 08:00 tomorrow, and at 07:00 it is 08:00 today.
        assertEquals(nextAt(8, 0), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(CubsService.ACTION_CHECK, shadowOf(alarm.operation).getSavedIntent().getAction());

        // A second launch keeps that alarm, even when the stored time has changed meanwhile.
        prefs.edit().putString("notification_time", "19:30:00.000").commit();
        launch();
        // After the stored time changes, a relaunch still leaves one alarm, and it is unchanged.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(nextAt(8, 0), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void drawerItemsSwapSectionAndTitle() throws Exception {
        CubsActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        String[] titles = {"Children", "Schedules", "Vaccines", "Settings", "Help"};
        Class<?>[] sections = {ChildrenFragment.class, ScheduleListFragment.class,
                VaccinesFragment.class, SettingsFragment.class, AboutFragment.class};
        // Visiting 1 to 4 before 0 makes every step switch sections and ends back on Children;
        // item i's label, section class and toolbar title must all match index i.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            ListView items = (ListView) drawer(activity).getView();
            assertEquals(titles[i], ((TextView) items.getChildAt(i)).getText().toString());
            assertTrue(sections[i].isInstance(section(activity, i)));
            assertEquals(titles[i], toolbar.getTitle().toString());
        }
        // The drawer closes after a selection, but only once frames let its slide finish.
        frames(activity);
        assertFalse(drawerOpen(activity));
    }

    @Test
    public void toggleOpensAndClosesDrawerAndLearnedDrawerStaysClosed() throws Exception {
        CubsActivity activity = launch();
        // The first click closes the drawer opened at launch without setting
        // navigation_drawer_learned; the second opens it and sets the flag, so the next launch
        // starts closed.
        clickNavigation(activity);
        frames(activity);
        assertFalse(drawerOpen(activity));
        assertFalse(prefs.getBoolean("navigation_drawer_learned", false));

        clickNavigation(activity);
        frames(activity);
        assertTrue(drawerOpen(activity));
        assertTrue(prefs.getBoolean("navigation_drawer_learned", false));
        assertFalse(drawerOpen(launch()));
    }

    @Test
    public void backClosesOpenDrawerBeforeLeaving() throws Exception {
        CubsActivity activity = launch();
        // The first back only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        frames(activity);
        assertFalse(drawerOpen(activity) || activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsTheAboutTextInItsSectionAndInAboutActivityWithUp() throws Exception {
        // Section 4 is Help; the first TextView found in it must hold about_text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_text),
                find(section(launch(), 4).getView(), TextView.class).getText().toString());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Running the main looper lets AboutActivity attach its content before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(about.getString(R.string.about_text),
                find(about.findViewById(R.id.container), TextView.class).getText().toString());
        assertEquals(CubsActivity.class.getName(),
                NavUtils.getParentActivityIntent(about).getComponent().getClassName());
        // Taps Up on the about screen, whose parent is declared as CubsActivity.
        clickNavigation(about);
    }

    static CubsActivity launch() throws InterruptedException {
        CubsActivity activity = Robolectric.buildActivity(CubsActivity.class).setup().get();
        Host.settle(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ChildrenFragment);
        return activity;
    }

    /**
     * The drawer lives in the framework FragmentManager, while the sections use the support one.
     */
    static NavigationDrawerFragment drawer(CubsActivity activity) {
        return (NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_drawer);
    }

    /**
     * The drawer counts as open when its layout reports the fragment's container view as open.
     */
    static boolean drawerOpen(CubsActivity activity) {
        NavigationDrawerFragment drawer = drawer(activity);
        return drawer.drawerLayout.isDrawerOpen(drawer.containerView);
    }

    /** Taps drawer item i and returns the section it shows. */
    static android.support.v4.app.Fragment section(CubsActivity activity, int i) {
        ListView items = (ListView) drawer(activity).getView();
        items.performItemClick(items.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Next time of day h:m from now, in the default zone. */
    static long nextAt(int h, int m) {
        DateTime time = DateTime.now().withTime(h, m, 0, 0);
        return (time.isAfterNow() ? time : time.plusDays(1)).getMillis();
    }

    /** Half a second of frames, as a screen draws them; drawer slides advance only when drawn. */
    static void frames(Activity activity) {
        // Thirty 16 ms steps, about 480 ms; each step also draws the decor view onto a new Canvas
        // so animations can advance.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** Taps the toolbar's navigation button (drawer toggle or Up). */
    static void clickNavigation(Activity activity) {
        // Toolbar exposes no getter for its navigation button, so the button is found by its
        // content description and the first match is clicked.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /**
     * Depth-first search that returns the view itself when it matches, then the first match among
     * its descendants in child order, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
