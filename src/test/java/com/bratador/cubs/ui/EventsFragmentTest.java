/*
 * Tests the selection mode of a child's events list: a long press starts an action mode, taps add
 * or remove rows, the menu changes with what is selected, and its actions write or delete register
 * rows. setUp adds a child born twelve weeks ago, so the first three rows have known statuses. The
 * menu, choose and icons helpers read the action mode's menu and the rows' status drawables, and
 * the Screens helpers open the child and touch rows.
 */
package com.bratador.cubs.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseChild;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.provider.CalendarContract.*;
import static com.bratador.cubs.ui.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {
    /**
     * Drawable resource ids, compared with the ids the row icons were created from.
     */
    private static final int DONE = R.drawable.status_completed, UPCOMING = R.drawable.status_upcoming;
    private static final String TOGETHER = "Upcoming events cannot be selected together with other events";
    /**
     * Midnight today, so expected dates match stored dates and intent times to the millisecond.
     */
    private final DateTime today = DateTime.now().withTimeAtStartOfDay();
    private ConciseChild child;

    @Before
    public void setUp() {
        Host.startProvider();
        // Its first NHS events: 8 weeks (4 weeks ago, status 3), 12 weeks (today, 1), 16 weeks (0).
        child = addChild(today.minusWeeks(12));
    }

    /**
     * Menu titles in their menu order; the action mode must be active, since a null actionMode
     * makes this throw a NullPointerException.
     */
    private static List<String> menu(EventsFragment f) {
        List<String> titles = new ArrayList<>();
        Menu menu = f.actionMode.getMenu();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private static void choose(EventsFragment f, String title) {
        Menu menu = f.actionMode.getMenu();
        // Finds the item by its title's position, fires its id, then idles 100 ms so work the
        // action posts to the main looper runs.
        menu.performIdentifierAction(menu.getItem(menu(f).indexOf(title)).getItemId(), 0);
        idle(100);
    }

    /** The status icons of the first three rows. */
    private static List<Integer> icons(EventsFragment f) {
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageView icon = row(f.eventsList, i).findViewById(R.id.event_status);
            // getCreatedFromResId gives the resource id the drawable was loaded from, which is how
            // statuses are compared.
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    @Test
    public void longPressStartsSelectionTapsToggleAndTheMenuFollows() throws Exception {
        EventsFragment f = openChild(child);
        longPress(f.eventsList, 0);
        assertEquals("1 selected", f.actionMode.getTitle());
        // With only the first row selected, the menu offers Vaccinate and Vaccinated till here.
        assertEquals(asList("Vaccinate", "Vaccinated till here"), menu(f));
        tap(f.eventsList, 1);
        assertEquals("2 selected", f.actionMode.getTitle());
        // With two rows selected, the second item becomes Undo vaccination.
        assertEquals(asList("Vaccinate", "Undo vaccination"), menu(f));
        tap(f.eventsList, 1);
        assertEquals(asList("Vaccinate", "Vaccinated till here"), menu(f));
        tap(f.eventsList, 0);
        // Deselecting the last selected row ends the action mode and clears the field.
        assertNull(f.actionMode);
    }

    @Test
    public void upcomingEventsCannotBeSelectedWithOthers() throws Exception {
        EventsFragment f = openChild(child);
        // Row 2 is the 16-week event, the upcoming one.
        longPress(f.eventsList, 2);
        tap(f.eventsList, 0);
        assertEquals(TOGETHER, ShadowToast.getTextOfLatestToast());
        assertEquals("1 selected", f.actionMode.getTitle());
        // Tapping the only selected row ends the mode, so the next part starts with nothing
        // selected.
        tap(f.eventsList, 2);
        assertNull(f.actionMode);

        // Clearing the toast makes the next check prove a second toast was shown.
        ShadowToast.reset();
        longPress(f.eventsList, 0);
        tap(f.eventsList, 2);
        assertEquals(TOGETHER, ShadowToast.getTextOfLatestToast());
        // The refused tap leaves only row 0 selected.
        assertEquals(asList(0), f.adapter.getSelectedIds());
    }

    @Test
    public void vaccinateStoresRowsThatReopenAndUndoDeletesThem() throws Exception {
        EventsFragment f = openChild(child);
        longPress(f.eventsList, 0);
        tap(f.eventsList, 1);
        choose(f, "Vaccinate");
        // Event ids come back as strings in _id order, so events 1 and 2 were stored for rows 0
        // and 1.
        assertEquals(asList("1", "2"), registered(child.id, "event_id"));
        assertEquals(asList(DONE, DONE, UPCOMING), icons(f));

        // Opening the child again reloads from storage, so the same icons prove the rows were
        // saved.
        f = openChild(child);
        assertEquals(asList(DONE, DONE, UPCOMING), icons(f));
        longPress(f.eventsList, 0);
        // With a completed row selected, the only item offered is Undo vaccination.
        assertEquals(asList("Undo vaccination"), menu(f));
        tap(f.eventsList, 1);
        choose(f, "Undo vaccination");
        assertEquals(asList(), registered(child.id, "event_id"));
        // With the rows deleted, the two events fall back to their late and due statuses.
        assertEquals(asList(R.drawable.status_late, R.drawable.status_due, UPCOMING), icons(f));
    }

    @Test
    public void vaccinatedTillHereStoresEveryEventUpToTheSelectedOne() throws Exception {
        EventsFragment f = openChild(child);
        longPress(f.eventsList, 1);
        Menu menu = f.actionMode.getMenu();
        // Fired without idling, so the next check sees the adapter before any queued work runs.
        menu.performIdentifierAction(menu.getItem(menu(f).indexOf("Vaccinated till here")).getItemId(), 0);
        // The saved events show at once, before the child is loaded again.
        assertTrue(f.adapter.events.get(0).isCompleted() && f.adapter.events.get(1).isCompleted());
        assertEquals(asList("1", "2"), registered(child.id, "event_id"));
        // Icons can refresh later, so this polls until they match.
        Host.settle(() -> icons(f).equals(asList(DONE, DONE, UPCOMING)));
    }

    @Test
    public void addToCalendarSendsAnInsertForTheEventDateTitledWithItsVaccines() throws Exception {
        EventsFragment f = openChild(child);
        longPress(f.eventsList, 2);
        // An upcoming row alone offers only Add to calendar.
        assertEquals(asList("Add to calendar"), menu(f));
        choose(f, "Add to calendar");
        Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(Events.CONTENT_URI, intent.getData());
        // 16 weeks after a birthday twelve weeks ago is four weeks from today, at midnight, in
        // milliseconds.
        assertEquals(today.plusWeeks(4).getMillis(), intent.getLongExtra(EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Hexavalent (DTaP-IPV-Hib-HepB)", intent.getStringExtra(Events.TITLE));
    }

    @Test
    public void editDateWritesThePickedDateIntoTheRegisterRowAndTheList() throws Exception {
        // Row 5 is the NHS event at 12 years, four weeks ago, the one with a window (one year).
        ConciseChild older = addChild(today.minusYears(12).minusWeeks(4));
        // A register row for event 6 dated today makes that event completed.
        insert("register", "child_id", older.id, "schedule_id", 4, "event_id", 6, "date", today);
        EventsFragment f = openChild(older);
        longPress(f.eventsList, 5);
        // A completed event with a window offers Edit date besides Undo vaccination.
        assertEquals(asList("Undo vaccination", "Edit date"), menu(f));
        choose(f, "Edit date");
        DatePickerDialog dialog = (DatePickerDialog) ((DatePickerFragment) f.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        DateTime picked = today.minusDays(3);
        // DatePickerDialog months count from 0 while Joda months count from 1, hence the minus
        // one.
        dialog.updateDate(picked.getYear(), picked.getMonthOfYear() - 1, picked.getDayOfMonth());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The list redraws after the click, so this polls until row 5 shows the picked date.
        Host.settle(() -> ((TextView) row(f.eventsList, 5).findViewById(R.id.event_date)).getText()
                .toString().equals(Child.DATE_FORMAT.print(picked)));
        // The stored date equals picked.toString(), the same text form insert stores dates in.
        assertEquals(asList(picked.toString()), registered(older.id, "date"));
    }
}
