/*
 * Drives the main screen through its drawer to the schedules and vaccines sections, opens a
 * schedule or vaccine row, and checks what the lists and detail screens show on the shipped data.
 * The helpers take the steps a user would: section clicks a drawer item and waits for rows, tap
 * scrolls to a row, sends a real touch and captures the started intent after a parcel trip, and
 * open builds the target activity from that intent. texts flattens a row's visible text into one
 * string joined by ' | ', so one assertion can check a whole row.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.engine.ScheduleEvent;
import com.bratador.cubs.engine.Vaccine;
import com.bratador.cubs.ui.adapters.ScheduleAdapter;
import com.bratador.cubs.ui.adapters.VaccineAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

/** Schedules and vaccines browsing, from the main screen's drawer on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * The main activity, built fresh for each test after the provider starts.
     */
    private CubsActivity main;

    @Before
    public void setUp() {
        Host.startProvider();
        main = Robolectric.buildActivity(CubsActivity.class).setup().get();
    }

    @Test
    public void schedulesSectionListsEveryScheduleByCountry() throws Exception {
        // Drawer position 1 is the schedules section and position 2 is vaccines.
        RecyclerView list = section(1, R.id.schedules);
        assertEquals("Schedules", main.toolbar.getTitle().toString());
        List<String> countries = keys(list);
        assertEquals(17, countries.size());
        // The list must already be sorted by country code.
        assertEquals(countries.stream().sorted().collect(toList()), countries);
        assertEquals("Dubai Health Authority Immunization Schedule | United Arab Emirates",
                texts(list.getChildAt(0)));
    }

    @Test
    public void scheduleScreenListsEventsAndOpensOne() throws Exception {
        ScheduleActivity screen = open(1, R.id.schedules, "US", ScheduleActivity.class);
        RecyclerView events = screen.findViewById(R.id.events);
        // Waits until more than five rows are laid out, since the assertions read children up to
        // index 5.
        Host.settle(() -> events.getChildCount() > 5);
        assertEquals(8, events.getAdapter().getItemCount());
        for (int i = 0; i < events.getChildCount(); i++) {
            // In portrait every row spans the full list width, giving a single column.
            assertEquals(events.getWidth(), events.getChildAt(i).getWidth());
        }
        // Child views are read by index, which matches adapter position only while the list is
        // scrolled to the top.
        assertEquals("0 days | Hepatitis B", texts(events.getChildAt(0)));
        assertEquals("6 months | Influenza | Repeats until 216 months, every 12 months",
                texts(events.getChildAt(4)));
        assertEquals("12 months – 15 months | MMR, Varicella, Hib and Pneumococcal conjugate (PCV)",
                texts(events.getChildAt(5)));

        // Row 4 is the repeating event, and its extra arrives after the parcel round trip in tap.
        ScheduleEvent event = tap(screen, events, 4, EventActivity.class).getParcelableExtra("event");
        assertEquals(5, event.getId());
        assertEquals("6 months", event.formatPeriod(screen));
        // Robolectric does not carry out navigateUpTo: Up must be handled without failing.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScheduleHasTwoColumnsAndCountedRepeats() throws Exception {
        RecyclerView events = open(1, R.id.schedules, "IN", ScheduleActivity.class)
                .findViewById(R.id.events);
        Host.settle(() -> events.getChildCount() > 5);
        View left = events.getChildAt(4), right = events.getChildAt(5);
        // In landscape a row takes half the width, and rows 4 and 5 sit side by side on one line.
        assertEquals(events.getWidth() / 2, right.getWidth());
        assertEquals(left.getTop(), right.getTop());
        // The IAP repeat is counted, so it reads as a number of times instead of an end age.
        assertEquals("1 year | Influenza | Repeats 4 times, every 1 years", texts(right));
    }

    @Test
    public void vaccinesSectionListsEveryVaccineByName() throws Exception {
        RecyclerView list = section(2, R.id.vaccines);
        assertEquals("Vaccines", main.toolbar.getTitle().toString());
        List<String> names = keys(list);
        assertEquals(23, names.size());
        assertEquals(names.stream().sorted().collect(toList()), names);
        assertEquals("DTaP | Diphtheria, Tetanus and Pertussis", texts(list.getChildAt(1)));
    }

    @Test
    public void vaccineScreenShowsTitleAndDiseasesWithEtiologyIcons() throws Exception {
        VaccineActivity screen = open(2, R.id.vaccines, "DTaP-IPV", VaccineActivity.class);
        assertEquals("DTaP-IPV", screen.toolbar.getTitle().toString());
        RecyclerView diseases = screen.findViewById(R.id.diseases);
        // DTaP-IPV protects against four diseases, and each is shown as a row.
        assertEquals(4, diseases.getChildCount());
        assertEquals("Diphtheria | Corynebacterium diphtheriae | Bacterial",
                texts(diseases.getChildAt(0)));
        assertEquals("Poliomyelitis | Poliovirus | Viral", texts(diseases.getChildAt(3)));
        // The icon is identified by the resource it was created from, and bacterial, viral and
        // nutritional causes each have their own drawable.
        assertEquals(R.drawable.ic_bacteria, icon(diseases.getChildAt(0)));
        assertEquals(R.drawable.ic_virus, icon(diseases.getChildAt(3)));
        // Opening a second vaccine goes through the same main activity and its vaccines section.
        RecyclerView vitaminA = open(2, R.id.vaccines, "Vitamin A", VaccineActivity.class)
                .findViewById(R.id.diseases);
        assertEquals(R.drawable.ic_nutritional, icon(vitaminA.getChildAt(0)));
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
    }

    /** Clicks a drawer item and waits for the section's list to show rows. */
    private RecyclerView section(int position, int listId) throws Exception {
        // The drawer fragment's root view is the ListView of sections.
        ListView drawer = (ListView) main.getFragmentManager()
                .findFragmentById(R.id.fragment_drawer).getView();
        // Clicking by position runs the drawer's item click listener as a tap would.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // Rows arrive asynchronously, so the wait lasts until the section's list exists and has a
        // child.
        Host.settle(() -> main.findViewById(listId) != null
                && ((RecyclerView) main.findViewById(listId)).getChildCount() > 0);
        return main.findViewById(listId);
    }

    /** Country codes of the schedules list, or names of the vaccines list, in list order. */
    private static List<String> keys(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Reads the adapter's backing list directly, so the order is the adapter's and covers rows
        // that are not on screen.
        return adapter instanceof ScheduleAdapter
                ? ((ScheduleAdapter) adapter).schedules.stream().map(ConciseSchedule::getCountryCode).collect(toList())
                : ((VaccineAdapter) adapter).vaccines.stream().map(Vaccine::getName).collect(toList());
    }

    private <T extends Activity> T open(int section, int listId, String key, Class<T> screen)
            throws Exception {
        RecyclerView list = section(section, listId);
        // The key's index in the adapter list is the row position that gets tapped.
        Intent intent = tap(main, list, keys(list).indexOf(key), screen);
        // The activity is built from the parcelled intent, as the system would launch it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a row; returns the intent started for the screen, after a parcel trip as on a device. */
    private static Intent tap(Activity from, RecyclerView list, int position, Class<?> screen)
            throws Exception {
        // Scrolls first so the row gets a view holder, since off-screen rows have none.
        list.scrollToPosition(position);
        Host.settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touches hit the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot and time make a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper past the double-tap timeout so that a click waiting on that
        // timeout is delivered.
        shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        // Writing and reading the intent forces its extras through a parcel, so records that do
        // not survive that fail here.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras hold the app's Parcelable classes, so unparcelling them needs this class
        // loader.
        intent.setExtrasClassLoader(BrowsingTest.class.getClassLoader());
        return intent;
    }

    private static String texts(View view) {
        // Hidden views and images contribute nothing, so icons never appear in the joined text.
        if (view.getVisibility() != View.VISIBLE || view instanceof ImageView) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        // Any other view is treated as a ViewGroup and its children are joined depth first; empty
        // texts are skipped so no doubled separators appear.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                joined.append(joined.length() > 0 ? " | " : "").append(text);
            }
        }
        return joined.toString();
    }

    private static int icon(View row) {
        ImageView icon = row.findViewById(R.id.disease_icon);
        // Robolectric records the resource id each drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
