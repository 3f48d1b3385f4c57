/*
 * Robolectric tests of the child screen. Each test first enters a child through
 * EditChildActivityTest.add, then opens ChildActivity with that child as the "child" extra. It
 * then waits until the events list has rows. The first test checks the header fields, the toolbar
 * picture and the first three event rows against a birthday three months back. The second test
 * drives the toolbar menu (link, two info dialogs, confirmed delete) and checks that a child on
 * another schedule gets a shorter menu.
 */
package com.bratador.cubs.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.engine.ConciseChild;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildActivityTest {
    /**
     * Start of today minus three months, so the age reads exactly "3 months" and each event date
     * can be rebuilt with plusMonths; it is read once per test instance because DateTime.now is
     * evaluated at construction.
     */
    private final DateTime birthday = DateTime.now().withTimeAtStartOfDay().minusMonths(3);

    @Before
    public void setUp() {
        Host.startProvider();
    }

    @Test
    public void toolbarShowsTheChildAndTheListItsEventsByDate() throws Exception {
        // Spinner position 1 with a cropped picture; the toolbar assertion below expects that
        // picture to arrive as a BitmapDrawable background.
        ChildActivity screen = open(EditChildActivityTest.add("Ann", birthday, 1, true));
        assertEquals("Ann", text(screen, R.id.child_name));
        assertEquals("3 months", text(screen, R.id.child_age));
        assertEquals(ConciseChild.DATE_FORMAT.print(birthday), text(screen, R.id.child_birthday));
        assertEquals("NIP (Australia)", text(screen, R.id.child_schedule_info));
        assertTrue(screen.toolbar.getBackground() instanceof BitmapDrawable);

        RecyclerView events = screen.findViewById(R.id.events);
        // Row i is expected on the birthday plus 2*i months: row 0 on the birthday, row 1 at two
        // months, row 2 at four months. With the birthday three months back, the first two dates
        // are past and expected late, the third still upcoming.
        String[] ages = {"0 days – 7 days", "2 months", "4 months"};
        int[] icons = {R.drawable.status_late, R.drawable.status_late, R.drawable.status_upcoming};
        for (int i = 0; i < ages.length; i++) {
            View row = events.getChildAt(i);
            assertEquals(ages[i], ((TextView) row.findViewById(R.id.event_age)).getText().toString());
            assertEquals(ConciseChild.DATE_FORMAT.print(birthday.plusMonths(2 * i)),
                    ((TextView) row.findViewById(R.id.event_date)).getText().toString());
            ImageView status = row.findViewById(R.id.event_status);
            // getCreatedFromResId reports which drawable resource the status icon was loaded from,
            // so the icon can be compared by resource id.
            assertEquals(icons[i], shadowOf(status.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void menuOpensLinkDescriptionAndNotesWhenThereAreAnyAndDeletes() throws Exception {
        // Same schedule position as above but without a picture.
        ConciseChild ann = EditChildActivityTest.add("Ann", birthday, 1, false);
        ChildActivity screen = open(ann);
        Menu menu = screen.toolbar.getMenu();
        // The menu items are addressed below by raw ids 1 to 4: 2 starts a VIEW intent, 3 and 4
        // open info dialogs, and 1 asks to delete.
        assertEquals(4, menu.size());
        menu.performIdentifierAction(2, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.health.gov.au/topics/immunisation/when-to-get-vaccinated/"
                + "national-immunisation-program-schedule", link.getDataString());
        menu.performIdentifierAction(3, 0);
        assertDialog("The National Immunisation Program Schedule lists the free vaccines given to "
                + "babies, children and adolescents in Australia.");
        menu.performIdentifierAction(4, 0);
        assertDialog("Aboriginal and Torres Strait Islander children may be offered extra vaccines.");

        // The menu is fetched again from the toolbar rather than reusing the earlier reference.
        screen.toolbar.getMenu().performIdentifierAction(1, 0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Ann?", confirm.getContentView().getText().toString());
        // Exceptions thrown on other threads after the delete are captured here instead of being
        // lost, so a crash while reloading fails the assertNull below.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            confirm.getActionButton(DialogAction.POSITIVE).performClick();
            // Until the events loader is gone or has crashed reloading the deleted child.
            Host.settle(() -> crash.get() != null || screen.getSupportLoaderManager().getLoader(7140) == null);
        } finally {
            // Restoring the previous handler keeps the capture from leaking into later tests, even
            // when settle throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash.get());
        // row returns null once no stored row is left for the id.
        assertNull(EditChildActivityTest.row(ann.id, "name"));

        // Spinner position 16 yields a schedule whose menu has only two items, and id 3 (the first
        // info dialog) is absent.
        menu = open(EditChildActivityTest.add("Bob", birthday, 16, false)).toolbar.getMenu();
        assertEquals(2, menu.size());
        assertNull(menu.findItem(3));
    }

    /**
     * Checks the most recent dialog, so it must be called straight after the menu action that
     * opened it.
     */
    private static void assertDialog(String content) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("NIP (Australia)", dialog.getTitleView().getText().toString());
        assertEquals(content, dialog.getContentView().getText().toString());
    }

    /**
     * setup drives the activity through create, start and resume; settle then polls until the
     * events RecyclerView has at least one attached row, so callers can read rows immediately.
     */
    private static ChildActivity open(ConciseChild child) throws Exception {
        ChildActivity screen = Robolectric.buildActivity(ChildActivity.class,
                new Intent().putExtra("child", child)).setup().get();
        Host.settle(() -> ((RecyclerView) screen.findViewById(R.id.events)).getChildCount() > 0);
        return screen;
    }

    /**
     * Reads the text of a TextView found by id on the screen.
     */
    private static String text(ChildActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
