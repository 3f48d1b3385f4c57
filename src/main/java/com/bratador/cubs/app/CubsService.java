/*
 * Checks children's pending vaccinations in the background, posts one notification for them, and
 * records vaccinations confirmed from that notification. Intents are handled one at a time on the
 * IntentService worker thread. ACTION_CHECK queries children through the content provider, builds
 * ChildDue entries with pending events and posts notification 6001 with two action buttons.
 * ACTION_VACCINATE_DUE gets the same list back from a button's intent and writes register rows,
 * while ACTION_SNOOZE only removes the notification. The static helpers start a check for one
 * child or set the daily alarm that sends ACTION_CHECK, and onStart fills the resolver and
 * notification manager fields before any intent is handled.
 */
package com.bratador.cubs.app;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Action;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationCompat.InboxStyle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bratador.cubs.R;
import com.bratador.cubs.content.CubsProvider;
import com.bratador.cubs.engine.ChildDue;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.ui.ChildActivity;
import com.bratador.cubs.ui.CubsActivity;

import java.util.ArrayList;

public class CubsService extends IntentService {
    /**
     * Action strings dispatched by onHandleIntent; ACTION_CHECK is also the action of the daily
     * alarm intent, which is how ensureAlarm finds that alarm.
     */
    public static final String ACTION_CHECK = "com.bratador.cubs.app.action.CHECK";
    public static final String ACTION_VACCINATE_DUE = "com.bratador.cubs.app.action.VACCINATE_DUE";
    public static final String ACTION_SNOOZE = "com.bratador.cubs.app.action.SNOOZE";
    public static final String EXTRA_DUES = "com.bratador.cubs.app.extra.DUES";
    public static final String EXTRA_ID = "com.bratador.cubs.app.extra.ID";

    private ContentResolver cr;
    /**
     * Raw list of ChildDue, filled by ACTION_CHECK and attached to the action buttons, or replaced
     * from the intent extra in ACTION_VACCINATE_DUE before recordDueEvents reads it.
     */
    private ArrayList dues;
    private NotificationManager nm;


    public CubsService() {
        super("CubsService");
    }

    /**
     * Records all the pending vaccines of dues in the {@link CubsProvider#REGISTER_URI} URI. When
     * an event action ({@link com.bratador.cubs.app.CubsService#ACTION_VACCINATE_DUE}) is received
     * this method is called.
     */
    private void recordDueEvents() {
        // The notification is removed first, so the button clears it even when no list came with
        // the intent.
        nm.cancel(6001);

        if (dues == null) {
            return;
        }

        for (Object due : dues) {
            ChildDue child = (ChildDue) due;
            for (Object item : child.getEvents()) {
                ConciseEvent event = (ConciseEvent) item;
                long child_id = child.id;
                ContentValues values = new ContentValues();
                values.put("child_id", child_id);
                values.put("schedule_id", event.getScheduleId());
                values.put("event_id", event.getId());

                DateTime today = DateTime.now().withTimeAtStartOfDay();
                // Status 1 stores today at midnight and status 3 stores the event's birth date,
                // both as DateTime.toString ISO-8601 text; any other status stops with an
                // AssertionError.
                if(event.getStatus() == 1) {
                    values.put("date", today.toString());
                } else if(event.getStatus() == 3) {
                    values.put("date", event.getBirthDate().toString());
                } else {
                    throw new AssertionError("Status not valid");
                }

                // One register row per pending event of every child, inserted through the
                // provider's register URI.
                cr.insert(CubsProvider.REGISTER_URI, values);

            }

        }

    }

    /**
     * Starts an ACTION_CHECK for one child; onHandleIntent appends this id to the children URI,
     * while the alarm intent carries no id and so checks every child.
     */
    public static void startCheck(long id, Context context) {
        Intent intent = new Intent(context, CubsService.class);
        intent.setAction(CubsService.ACTION_CHECK);
        intent.putExtra(CubsService.EXTRA_ID, id);
        context.startService(intent);
    }

    /**
     * Sets the daily alarm that invokes this service, unless that alarm is
     * already up.
     * @param context The context to work from.
     */
    public static void ensureAlarm(Context context) {
        // FLAG_NO_CREATE returns the existing PendingIntent or null without making one. The match
        // uses request code 3675, the action and the component, which must stay identical to
        // scheduleDailyAlarm for this check to see its alarm.
        final int reqCode = 3675;

        Intent intent = new Intent(ACTION_CHECK, null, context, CubsService.class);
        PendingIntent pi = PendingIntent.getService(context, reqCode, intent, PendingIntent.FLAG_NO_CREATE);

        if (pi == null) {
            scheduleDailyAlarm(context);
        } else {
            Log.d("CubsService", "Alarm is already up!");
        }

    }

    /**
     * Sets an alarm (repeating every 24 hours) to invoke this service, with the
     * {@link com.bratador.cubs.app.CubsService#ACTION_CHECK} parameter. The alarm time is determined by
     * the values stored in the user's shared preferences.
     * @param context The context to work from.
     */
    public static void scheduleDailyAlarm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String storedTimePattern = prefs.getString("notification_time", "08:00:00.000");
        LocalTime notiTime = LocalTime.parse(storedTimePattern);
        // withZone(null) gives the same chronology in the device's default zone, so set() places
        // the stored time of day on today's date in that zone.
        Chronology convertor = notiTime.getChronology().withZone(null);
        long c_mills = DateTimeUtils.currentTimeMillis();
        long nxtCal = convertor.set(notiTime, c_mills);
        DateTime alarmStart = new DateTime(nxtCal, convertor);
        // For example, at 21:15 with the default 08:00, today's 08:00 lies before now, so the
        // first trigger becomes 08:00 the next day.
        long start = alarmStart.getMillis();
        // A time already passed today starts the alarm at its next occurrence, tomorrow.
        if (start <= c_mills) start = alarmStart.plusDays(1).getMillis();
        long интервал = AlarmManager.INTERVAL_DAY;

        int reqCode = 3675;
        Intent intent = new Intent(ACTION_CHECK, null, context, CubsService.class);
        // FLAG_UPDATE_CURRENT keeps the PendingIntent that ensureAlarm looks up, and AlarmManager
        // replaces an alarm set with an equal PendingIntent, so calling this again moves the daily
        // alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getService(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; the alarm then repeats one
        // day after each trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, start, интервал, pi);
    }

    /**
     * Each button gets its own service PendingIntent carrying the current dues list as a
     * Serializable extra. FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same
     * request code, so a button never holds an old list. The two buttons use different actions and
     * request codes, 4963 and 5568, so neither replaces the other.
     */
    private void addAction(Builder builder, String action, int reqCode, int imageId, int textId) {
        Intent feedbackIntent = new Intent(this, CubsService.class);
        feedbackIntent.putExtra(EXTRA_DUES, dues);
        feedbackIntent.setAction(action);

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        PendingIntent feedbackPI = PendingIntent.getService(this, reqCode, feedbackIntent, flags);
        String text = getString(textId);
        builder.addAction(new Action(imageId, text, feedbackPI));
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        switch (action) {
            case ACTION_CHECK:
                // -1 is the no-id default, as in the alarm intent; any id above -1 narrows the
                // query to that child's row.
                long childId = intent.getLongExtra(EXTRA_ID, -1);

                Log.d("CubsService", "Checking for pending vaccines");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                boolean notificationsEnabled = prefs.getBoolean("notifications_enabled", true);

                if (notificationsEnabled) {
                    Uri baseUri = CubsProvider.CHILDREN_URI;
                    Uri uri = (childId > -1) ? (Uri.withAppendedPath(baseUri, String.valueOf(childId))) :
                            (baseUri);
                    String[] projection = {"_id", "name", "birthday", "main_schedule_id", "gender", "picture"};
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    // A new list for each check, so children from an earlier run are dropped.
                    dues = new ArrayList<>();

                    // Each row's birthday text is parsed and passed with the other columns to
                    // ChildDue.loadDue; only children whose result has at least one event are
                    // kept.
                    if (cursor.moveToFirst()) do {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String birthString = cursor.getString(cursor.getColumnIndex("birthday"));
                        DateTime birthday = DateTime.parse(birthString);
                        long mainScheduleId = cursor.getLong(cursor.getColumnIndex("main_schedule_id"));
                        int gender = cursor.getInt(cursor.getColumnIndex("gender"));
                        String picUri = cursor.getString(cursor.getColumnIndex("picture"));

                        ChildDue due = ChildDue.loadDue(id, name, birthday, mainScheduleId, gender, picUri, this);
                        if (due.getEvents().size() > 0) {
                            dues.add(due);
                        }

                    } while (cursor.moveToNext());
                    cursor.close();

                    // With no due child nothing is posted, and an earlier notification is left as
                    // it is.
                    if (dues.size() > 0) {

                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Builder builder = new Builder(this);
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        builder.setColor(getResources().getColor(R.color.material_blue_grey_900));
                        // Ongoing keeps the notification from being swiped away, while auto-cancel
                        // still removes it when its content is tapped. The light flashes red, 500
                        // ms on and 1000 ms off.
                        builder.setOngoing(true);
                        builder.setAutoCancel(true);
                        builder.setSound(soundUri);
                        final int argb = Color.RED;
                        builder.setLights(argb, 500, 1000);

                        builder.setSmallIcon(R.drawable.notification_cubs);

                        String groupTitle = getString(R.string.notification_due_vaccines);
                        // For one child the text is that child's vaccine description with the
                        // name; for several it is the inbox string with all names joined.
                        String contentText = (dues.size() == 1) ? (getString(R.string.notification_line,
                                ((ChildDue) dues.get(0)).describeVaccines(this), ((ChildDue) dues.get(0)).name)) :
                                (getString(R.string.notification_inbox_content_text, ChildDue.joinNames(dues)));

                        builder = builder.setContentTitle(groupTitle).setContentText(contentText);

                        Intent uiLaunchIntent = null;

                        // One child opens ChildActivity with that child as a Parcelable extra;
                        // several open CubsActivity, and the expanded view lists one line per
                        // child. The AssertionError branch cannot run, because dues holds at least
                        // one entry here.
                        if (dues.size() == 1) {
                            uiLaunchIntent = new Intent(this, ChildActivity.class);
                            uiLaunchIntent.putExtra("child", (Parcelable) dues.get(0));

                        } else if (dues.size() > 1) {
                            uiLaunchIntent = new Intent(this, CubsActivity.class);
                            final String inboxTitle = getString(R.string.notification_due_vaccines);
                            InboxStyle n = new InboxStyle();
                            n.setBigContentTitle(inboxTitle);
                            for (Object due : dues) {
                                ChildDue d = (ChildDue) due;
                                String desc = d.describeVaccines(this);
                                String name = d.name;
                                String line = getString(R.string.notification_line, desc, name);
                                n.addLine(line);
                            }
                            builder.setStyle(n);

                        } else {
                            throw new AssertionError();
                        }

                        addAction(builder, ACTION_VACCINATE_DUE, 4963, R.drawable.notif_action_vaccinated, R.string.notif_action_vaccinated);
                        addAction(builder, ACTION_SNOOZE, 5568, R.drawable.notif_action_snooze, R.string.notif_action_snooze);


                        // The main activity sits below the launched screen in the back stack.
                        TaskStackBuilder stack = TaskStackBuilder.create(this);
                        // addParentStack puts the parent activities declared for the launched
                        // activity ahead of it.
                        stack.addParentStack(uiLaunchIntent.getComponent());
                        stack.addNextIntent(uiLaunchIntent);

                        if (stack.getIntentCount() == 0) {
                            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                        }
                        Intent[] intents = stack.getIntents();
                        // Only the root intent gets the task flags: NEW_TASK lets the stack start
                        // from a notification, CLEAR_TASK drops any open task, and TASK_ON_HOME
                        // makes Back from that stack return to the home screen.
                        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        builder.setContentIntent(PendingIntent.getActivities(this, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT));

                        // ACTION_SNOOZE and recordDueEvents cancel this same id 6001, and each new
                        // check replaces the earlier notification.
                        nm.notify(6001, builder.build());
                    }

                }
                break;

            case ACTION_VACCINATE_DUE:
                // The list is read back from the button's extra, because the service stops when
                // its queue empties and this intent may reach a new instance whose field is null.
                dues = (ArrayList) intent.getSerializableExtra(EXTRA_DUES);
                recordDueEvents();
                break;

            case ACTION_SNOOZE:
                nm.cancel(6001);
                break;
        }
    }

    /**
     * IntentService calls onStart for every start request, so these fields are set again before
     * each queued intent.
     */
    @Override public void onStart(Intent intent, int startId) {
        cr = getContentResolver();
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Queues the intent for onHandleIntent, so cr and nm are set before it.
        super.onStart(intent, startId);
    }
}
