/*
 * Robolectric tests that open the event screen from two places, a child's events list and a
 * schedule's events list, and check its toolbar and vaccine rows. Each test taps the first event
 * row, then openEvent builds EventActivity from the intent that tap started and waits for its
 * vaccines to load. Rows, screens and touches come from the Screens helpers, and each test starts
 * the provider before storing or reading anything.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.engine.Vaccine;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.bratador.cubs.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    /** Opens the EventActivity that the given screen started, once its two vaccines show. */
    private static VaccinesFragment openEvent(Activity from) throws InterruptedException {
        // The intent is taken from the screen the tap happened on, so the tap must come before
        // this call.
        EventActivity activity = Robolectric.buildActivity(EventActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        VaccinesFragment vaccines = (VaccinesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Vaccines load after setup, so this polls until exactly two rows are bound; each event
        // these tests open is expected to hold two vaccines.
        Host.settle(() -> vaccines.adapter.getItemCount() == 2);
        return vaccines;
    }

    /**
     * Reads the name text of the vaccine row at pos, scrolled into view by row.
     */
    private static String name(VaccinesFragment vaccines, int pos) {
        return ((TextView) row(vaccines.recyclerView, pos).findViewById(R.id.vaccine_name)).getText().toString();
    }

    @Test
    public void childEventShowsPeriodDateScheduleAndVaccinesThatOpen() throws Exception {
        Host.startProvider();
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        ConciseChild child = addChild(today.minusWeeks(12));
        // A register row for event 1 of schedule 4 dated three weeks ago. Born twelve weeks ago,
        // the child's 8-week event would otherwise fall four weeks ago, so the subtitle checked
        // below must come from this stored date.
        insert("register", "child_id", child.id, "schedule_id", 4, "event_id", 1, "date", today.minusWeeks(3));
        EventsFragment events = openChild(child);
        tap(events.eventsList, 0);

        VaccinesFragment vaccines = openEvent(events.getActivity());
        EventActivity activity = (EventActivity) vaccines.getActivity();
        // Opened from a child, the title joins the period and the schedule name with a middle dot.
        assertEquals("8 weeks · NHS (United Kingdom)", activity.toolbar.getTitle().toString());
        assertEquals(Child.DATE_FORMAT.print(today.minusWeeks(3)), activity.toolbar.getSubtitle().toString());
        assertEquals("Rotavirus", name(vaccines, 1));
        // Tapping the second vaccine starts VaccineActivity with that vaccine parcelled under
        // "vaccine".
        tap(vaccines.recyclerView, 1);
        Intent vaccine = shadowOf(activity).getNextStartedActivity();
        assertEquals(VaccineActivity.class.getName(), vaccine.getComponent().getClassName());
        assertEquals("Rotavirus", ((Vaccine) vaccine.getParcelableExtra("vaccine")).getName());
    }

    @Test
    public void scheduleEventShowsPeriodAndVaccines() throws Exception {
        Host.startProvider();
        CubsActivity cubs = Robolectric.buildActivity(CubsActivity.class).setup().get();
        // Selecting the schedule makes CubsActivity start ScheduleActivity, which is then built
        // from that started intent.
        cubs.onScheduleSelected(ConciseSchedule.load(4, cubs));
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(cubs).getNextStartedActivity()).setup().get();
        ScheduleFragment fragment = (ScheduleFragment) schedule.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Schedule events load after setup, so this waits for at least one row before tapping.
        Host.settle(() -> fragment.adapter.getItemCount() > 0);
        tap(fragment.eventsList, 0);

        VaccinesFragment vaccines = openEvent(schedule);
        // Opened from a schedule, the title is the period alone, with no schedule name.
        assertEquals("8 weeks", ((EventActivity) vaccines.getActivity()).toolbar.getTitle().toString());
        assertEquals("Hexavalent (DTaP-IPV-Hib-HepB)", name(vaccines, 0));
    }
}
