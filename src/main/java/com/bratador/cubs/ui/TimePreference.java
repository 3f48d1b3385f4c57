/*
 * Preference that edits a time of day in a TimePicker dialog and stores it as Joda LocalTime text.
 * onSetInitialValue parses the stored or default text into hour and minute, onBindDialogView loads
 * them into the picker made by onCreateDialogView, and a positive close reads them back, offers
 * the new text to the change listener and persists it only if accepted.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import org.joda.time.LocalTime;

public class TimePreference extends DialogPreference {

    private TimePicker picker;

    /**
     * Last set time, hour from 0 to 23; seeds the picker each time the dialog opens.
     */
    private int hour;
    private int minute;

    public TimePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    @Override
    protected View onCreateDialogView() {
        // A fresh picker for each dialog; onBindDialogView runs afterwards to fill it.
        picker = new TimePicker(getContext());
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            hour = picker.getCurrentHour();
            minute = picker.getCurrentMinute();

            // For example hour 7 and minute 30 give "07:30:00.000", the same form
            // onSetInitialValue parses.
            LocalTime notificationTime = new LocalTime(hour, minute);
            String time = notificationTime.toString();
            // SettingsFragment's listener already writes this value itself before accepting it.
            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // The XML default value is read as a string, matching the stored form.
        return typedArray.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        LocalTime nt;
        if (restoreValue) {
            // With no XML default, a missing stored value falls back to 08:00.
            if (defaultValue == null) {
                nt = LocalTime.parse(getPersistedString("08:00:00.000"));
            } else {
                nt = LocalTime.parse(getPersistedString(defaultValue.toString()));
            }
        } else {
            nt = LocalTime.parse(defaultValue.toString());
        }

        hour = nt.getHourOfDay();
        minute = nt.getMinuteOfHour();
    }
}
