/*
 * Tests the settings list, opened as section 3 of the activity launched through CubsActivityTest's
 * helpers. Each test clicks a row by position and idles the main looper, then checks the stored
 * preference, the scheduled alarm or the dialog that opened. Rows are expected in the order
 * Notifications, Notification time, Licences, Change log, About.
 */
package com.bratador.cubs.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratador.cubs.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static com.bratador.cubs.ui.CubsActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The preference rows, found under android.R.id.list in the section's view.
     */
    private ListView list;
    /**
     * The application's default preferences, where the settings are expected to be written.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void openSettings() throws Exception {
        Host.startProvider();
        list = CubsActivityTest.section(CubsActivityTest.launch(), 3).getView()
                .findViewById(android.R.id.list);
    }

    @Test
    public void listShowsPreferencesAndVersion() {
        String[] titles = {"Notifications", "Notification time", "Licences", "Change log", "About"};
        // getChildCount counts only laid-out rows, so all five must be on screen.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(i, android.R.id.title));
        }
        // The last row's summary shows the version.
        assertEquals("Version 1.0", text(4, android.R.id.summary));
    }

    @Test
    public void togglingNotificationsStoresIt() {
        click(0);
        // The default is true, so this passes only if the click stored false.
        assertFalse(prefs.getBoolean("notifications_enabled", true));
    }

    @Test
    public void pickedTimeIsStoredAndReachesTheAlarm() {
        click(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // 19:30 is the expected stored text and alarm time below.
        picker.setHour(19);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the checks read it.
        shadowOf(Looper.getMainLooper()).idle();

        // The time is stored as text with seconds and milliseconds.
        assertEquals("19:30:00.000", prefs.getString("notification_time", null));
        ShadowAlarmManager alarms = shadowOf((AlarmManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is expected after the pick.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Its trigger time must match the next 19:30 as CubsActivityTest.nextAt computes it.
        assertEquals(CubsActivityTest.nextAt(19, 30), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void licencesOpenTheNotices() {
        click(2);
        WebView notices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The shadow keeps the data last passed to loadDataWithBaseURL, which holds the notices
        // HTML.
        String html = shadowOf(notices).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Joda-Time") && html.contains("Material Dialogs")
                && html.contains("Apache License"));
    }

    @Test
    public void changeLogOpensWithOkay() {
        click(3);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The change log's text, shown as the dialog content.
        assertEquals("1.0: first release.", dialog.getContentView().getText().toString());
        TextView okay = dialog.getActionButton(DialogAction.POSITIVE);
        assertEquals("OK", okay.getText().toString());
        // OK must dismiss the dialog.
        okay.performClick();
        assertFalse(dialog.isShowing());
    }

    private void click(int row) {
        // Passes the row view, its position and the position as id, then idles so the click's
        // posted work runs.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text of the view with that id in the row at that position.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
