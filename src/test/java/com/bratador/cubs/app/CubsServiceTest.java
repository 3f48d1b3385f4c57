/*
 * Drives CubsService end to end under Robolectric. Children are inserted through the provider, the
 * service is started with the intents the platform would deliver, and then the test checks the
 * posted notification, its actions, the register and the daily alarm. run starts the service with
 * start id 7 and waits until the service stops itself with that id, so every assertion sees a
 * finished command. Notification actions are replayed through a parcel round trip, as a real tap
 * would deliver them. The Joda clock can be fixed by a test and is reset after each one.
 */
package com.bratador.cubs.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.content.CubsProvider;
import com.bratador.cubs.engine.ChildDue;
import com.bratador.cubs.ui.ChildActivity;
import com.bratador.cubs.ui.CubsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CubsServiceTest {
    /**
     * This is the expected text for Ann at 9 weeks, who has only the dues of the 8-week event of
     * schedule 4.
     */
    private static final String ANN_DUES = "Hexavalent (DTaP-IPV-Hib-HepB) and Rotavirus for Ann";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        Host.startProvider();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Restores the real clock after dailyAlarmStartsAtNextOccurrenceOfTheStoredTime fixes it.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Inserts a child on the NHS schedule (first event at 8 weeks) as EditChildActivity does. */
    private long addChild(String name, int weeksOld) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The birthday is midnight today minus the given weeks, written as DateTime.toString gives
        // it. For example, at 9 weeks old the 8-week event is one week late.
        values.put("birthday", DateTime.now().withTimeAtStartOfDay().minusWeeks(weeksOld).toString());
        values.put("gender", 0);
        values.put("main_schedule_id", 4L);
        // The provider returns the new row's uri, whose last path segment is the new id.
        return Long.parseLong(app.getContentResolver().insert(CubsProvider.CHILDREN_URI, values).getLastPathSegment());
    }

    /** Starts the service with the intent as the platform delivers it and waits till it is handled. */
    private void run(Intent intent) throws InterruptedException {
        ServiceController<CubsService> service = Robolectric.buildService(CubsService.class, intent);
        // Start id 7 is what the settle condition waits for: it holds only once the service has
        // called stopSelf with this id.
        service.create().startCommand(0, 7);
        Host.settle(() -> shadowOf(service.get()).getStopSelfId() == 7);
    }

    private void checkChild(long id) throws InterruptedException {
        // startCheck starts the service through the context. The shadow hands back that started
        // intent, which run then delivers.
        CubsService.startCheck(id, app);
        run(shadowOf(app).getNextStartedService());
    }

    /** The intent of a notification action, marshalled as it is when the user taps it. */
    private static Intent delivered(Notification.Action action) {
        Parcel parcel = Parcel.obtain();
        // The saved intent is written to a parcel and read back so that its extras must be
        // unmarshalled, as on a real delivery. The class loader lets the ChildDue in the extras be
        // recreated.
        shadowOf(action.actionIntent).getSavedIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(CubsService.class.getClassLoader());
        return intent;
    }

    @Test
    public void checkOfOneChildPostsItsDuesAndOpensItsScreen() throws Exception {
        long ann = addChild("Ann", 9);
        addChild("Bob", 13);
        // Only Ann is checked, so Bob's dues must not appear even though he has some.
        checkChild(ann);

        Notification n = shadowOf(nm).getNotification(6001);
        assertEquals("Vaccines due", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ANN_DUES, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification_cubs, n.getSmallIcon().getResId());
        assertEquals(app.getResources().getColor(R.color.material_blue_grey_900), n.color);
        assertEquals(0xffff0000, n.ledARGB);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        assertEquals("Vaccinated", n.actions[0].title.toString());
        assertEquals("Snooze", n.actions[1].title.toString());

        // The content intent is a back stack: CubsActivity, which clears the task, with
        // ChildActivity for the checked child on top.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(CubsActivity.class.getName(), stack[0].getComponent().getClassName());
        assertTrue((stack[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(ChildActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(ann, ((ChildDue) stack[1].getParcelableExtra("child")).id);
    }

    @Test
    public void dailyAlarmCheckListsEveryChildWithDues() throws Exception {
        addChild("Ann", 9);
        addChild("Bob", 13);
        addChild("Cy", 2);
        CubsService.ensureAlarm(app);
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Delivering the alarm's own saved intent runs the same check that the daily alarm would.
        run(shadowOf(alarm.operation).getSavedIntent());

        Notification n = shadowOf(nm).getNotification(6001);
        // Cy at 2 weeks has nothing due, so only Ann and Bob are named, with one inbox line each
        // in insertion order.
        assertEquals("Vaccines due for Ann and Bob", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        assertEquals(ANN_DUES, lines[0].toString());
        assertEquals("Hexavalent (DTaP-IPV-Hib-HepB), Rotavirus, Hexavalent (DTaP-IPV-Hib-HepB), "
                + "Pneumococcal conjugate (PCV) and Rotavirus for Bob", lines[1].toString());
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        // When several children are listed, a tap opens just the main screen.
        assertEquals(1, stack.length);
        assertEquals(CubsActivity.class.getName(), stack[0].getComponent().getClassName());
    }

    @Test
    public void checkPostsNothingWhenNoneDueOrNotificationsOff() throws Exception {
        addChild("Cy", 2);
        // Cy is the only child and has nothing due, so no notification is posted.
        checkChild(-1);
        assertNull(shadowOf(nm).getNotification(6001));

        long ann = addChild("Ann", 9);
        // commit rather than apply, so the preference is already stored when the service reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_enabled", false).commit();
        checkChild(ann);
        assertNull(shadowOf(nm).getNotification(6001));
    }

    @Test
    public void vaccinatedRecordsTheDuesShownCompletedOnTheChildScreen() throws Exception {
        long ann = addChild("Ann", 9);
        checkChild(ann);
        Notification n = shadowOf(nm).getNotification(6001);
        // Action 0 is Vaccinated. Replaying it must cancel the notification and add one register
        // row.
        run(delivered(n.actions[0]));

        assertNull(shadowOf(nm).getNotification(6001));
        try (Cursor c = app.getContentResolver().query(CubsProvider.REGISTER_URI,
                new String[]{"child_id", "schedule_id", "event_id", "date"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The row ties Ann to schedule 4 and its event 1.
            assertArrayEquals(new long[]{ann, 4, 1}, new long[]{c.getLong(0), c.getLong(1), c.getLong(2)});
            // The 8-week event is a week late, so it is dated on its own date.
            assertEquals(DateTime.now().withTimeAtStartOfDay().minusWeeks(1).toString(), c.getString(3));
        }

        // The top intent of the notification's stack opens ChildActivity just as a tap would.
        ChildActivity screen = Robolectric.buildActivity(ChildActivity.class,
                shadowOf(n.contentIntent).getSavedIntents()[1]).setup().get();
        RecyclerView events = screen.findViewById(R.id.events);
        // This waits until the loader has filled the list, before the first row is read.
        Host.settle(() -> events.getChildCount() > 0);
        assertEquals("Ann", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        ImageView status = events.getChildAt(0).findViewById(R.id.event_status);
        assertEquals(R.drawable.status_completed, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void snoozeDismissesAndStoresNothing() throws Exception {
        checkChild(addChild("Ann", 9));
        // Action 1 is Snooze. It must cancel the notification and leave the register empty.
        run(delivered(shadowOf(nm).getNotification(6001).actions[1]));

        assertNull(shadowOf(nm).getNotification(6001));
        try (Cursor c = app.getContentResolver().query(CubsProvider.REGISTER_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void dailyAlarmStartsAtNextOccurrenceOfTheStoredTime() {
        // The clock is fixed at 07:00. With no stored time, the first alarm is set for 08:00 the
        // same day.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 15, 7, 0).getMillis());
        CubsService.ensureAlarm(app);
        // The time is set to 06:15, which has already passed today, and the alarm is ensured
        // again. The assertions below show there is still one alarm, and it still fires at 08:00.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification_time", "06:15:00.000").commit();
        CubsService.ensureAlarm(app);

        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(new DateTime(2024, 1, 15, 8, 0).getMillis(), alarm.triggerAtTime);
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CubsService.ACTION_CHECK, check.getAction());
        assertEquals(CubsService.class.getName(), check.getComponent().getClassName());

        // scheduleDailyAlarm replaces the alarm. Because today's 06:15 has passed, the alarm moves
        // to 06:15 tomorrow.
        CubsService.scheduleDailyAlarm(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(new DateTime(2024, 1, 16, 6, 15).getMillis(), alarms.get(0).triggerAtTime);
    }
}
