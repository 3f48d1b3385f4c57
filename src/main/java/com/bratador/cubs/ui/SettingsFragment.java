/*
 * Builds the settings screen and reacts to its entries. onCreate inflates R.xml.settings through
 * PreferenceManager methods reached by reflection, then routes the notification switch and time to
 * onPreferenceChange and the licenses and change-log entries to onPreferenceClick, and writes the
 * app version into the about summary. A new notification time is stored and the daily alarm
 * rescheduled through CubsService. The two click entries open a licenses dialog or
 * ChangeLogDialog.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.bratador.cubs.R;
import com.bratador.cubs.app.CubsService;
import com.bratador.cubs.engine.DateUtils;

import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // preferenceManager, created, handler and bindPending belong to BasePreferenceFragment;
        // the manager must already exist, since the reflective calls below run against it.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        // PreferenceManager hides these methods, so they are reached by reflection.
        try {
            // Looked up by its exact signature of Context, int and PreferenceScreen, so a
            // differing signature ends in NoSuchMethodException.
            Method inflateFromResource = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class,
                    int.class, PreferenceScreen.class);
            inflateFromResource.setAccessible(true);
            // Inflates R.xml.settings with the activity as context and the current preference
            // screen as the root argument.
            PreferenceScreen screen = (PreferenceScreen) inflateFromResource.invoke(preferenceManager, getActivity(), R.xml.settings,
                    getPreferenceScreen());
            try {
                Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
                setPreferences.setAccessible(true);
                // Only when setPreferences reports true and the screen is non-null: bindPending is
                // set, and message 1 is posted only once created is true and none is already
                // queued, so repeated calls leave at most one waiting.
                if ((Boolean) setPreferences.invoke(preferenceManager, screen) && screen != null) {
                    bindPending = true;
                    if (created && !handler.hasMessages(1)) {
                        handler.sendEmptyMessage(1);
                    }
                }
            } catch (InvocationTargetException ignored) {
                ignored.printStackTrace();
            } catch (NoSuchMethodException ignored) {
                ignored.printStackTrace();
            } catch (IllegalAccessException ignored) {
                ignored.printStackTrace();
            }
        } catch (InvocationTargetException ignored) {
            ignored.printStackTrace();
        } catch (NoSuchMethodException ignored) {
            ignored.printStackTrace();
        } catch (IllegalAccessException ignored) {
            ignored.printStackTrace();
        }

        // Each key has to exist in the inflated screen with the cast type, because the results are
        // used below without null checks.
        SwitchPreference notificationPreference = (SwitchPreference) findPreference("notifications_enabled");
        TimePreference timePreference = (TimePreference) findPreference("notification_time");
        PreferenceScreen licensesPreference = (PreferenceScreen) findPreference("licenses");
        PreferenceScreen changeLogPreference = (PreferenceScreen) findPreference("change_log");
        PreferenceScreen aboutPreference = (PreferenceScreen) findPreference("about");

        Context applicationContext = getActivity().getApplicationContext();

        // Only these four entries get listeners; the about entry just displays the version.
        notificationPreference.setOnPreferenceChangeListener(this);
        timePreference.setOnPreferenceChangeListener(this);
        licensesPreference.setOnPreferenceClickListener(this);
        changeLogPreference.setOnPreferenceClickListener(this);

        // The version string is formatted into R.string.version as its argument.
        aboutPreference.setSummary(getString(R.string.version, DateUtils.appVersion(applicationContext)));
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference keep the new value; any key other than the two below
        // is rejected with false.
        return switch (preference.getKey()) {
            // The switch needs no side effect here, so its change is simply accepted.
            case "notifications_enabled" -> true;
            case "notification_time" -> {
                // Reschedules the daily alarm; TimePreference calls this listener before it
                // persists the new time, so the new time is stored here first.
                preference.getSharedPreferences().edit().putString(preference.getKey(), (String) newValue).commit();
                CubsService.scheduleDailyAlarm(getActivity());
                yield true;
            }
            default -> false;
        };
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Acts on the clicked key and then returns false for every key.
        switch (preference.getKey()) {
            case "licenses" -> {
                // Gathers one notice per bundled library, each with name, link, holder and license
                // type, for the licenses dialog.
                Notices notices = new Notices();
                notices.addNotice(new Notice("Android Support Library package",
                        "http://developer.android.com/tools/support-library/index.html", "Google Inc.",
                        new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Guava: Google Core Libraries for Java", "https://github.com/google/guava",
                        "Google Inc.", new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Joda-Time", "http://www.joda.org/joda-time/", "Robin Miller",
                        new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("CircularImageView", "https://code.example/CircularImageView", "Casey Jordan",
                        new de.psdev.licensesdialog.licenses.MITLicense()));
                notices.addNotice(new Notice("android-crop", "https://code.example/android-crop", "SoundCloud",
                        new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("ShowcaseView", "https://code.example/ShowcaseView", "Morgan Lee",
                        new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Material Dialogs", "https://code.example/material-dialogs", "Taylor Reed",
                        new de.psdev.licensesdialog.licenses.MITLicense()));
                notices.addNotice(new Notice("FloatingActionButton", "https://code.example/FloatingActionButton", "Jamie Stone",
                        new de.psdev.licensesdialog.licenses.MITLicense()));
                notices.addNotice(new Notice("ChangeLog Library", "https://code.example/changeloglib", "Dana Brooks",
                        new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("LicensesDialog ", "https://code.example/LicensesDialog", "Sam Porter",
                        new de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20()));
                // Shown through the activity's support fragment manager with no tag.
                new de.psdev.licensesdialog.LicensesDialogFragment.Builder(getActivity()).setNotices(notices).build().show(getActivity().getSupportFragmentManager(), null);
            }
            // Opens the change log dialog in the same way, also without a tag.
            case "change_log" -> new ChangeLogDialog().show(getActivity().getSupportFragmentManager(), null);
            // Clicks on any other entry are ignored.
            default -> {
            }
        }
        return false;
    }

}
