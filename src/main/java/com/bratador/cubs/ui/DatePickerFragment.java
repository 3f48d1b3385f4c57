/*
 * Dialog for picking today or an earlier day, which passes the result as a midnight DateTime to a
 * DateSelectedListener. The picker opens on calendarDate if the caller set it, or on today
 * otherwise. The listener is the target fragment when one is set, else the activity. It is cleared
 * on detach, so a date set afterwards is ignored.
 */
package com.bratador.cubs.ui;

import org.joda.time.DateTime;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

public final class DatePickerFragment extends android.support.v4.app.DialogFragment
    implements DatePickerDialog.OnDateSetListener {
  /**
   * Day the picker opens on; null means today.
   */
  DateTime calendarDate;
  private DateSelectedListener listener;

  @Override
  public void onDetach() {
    super.onDetach();

    listener = null;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // A target fragment, when one is set, takes the date instead of the activity.
      listener = (DateSelectedListener) (getTargetFragment() != null ? getTargetFragment() : activity);
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() +
          " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Today at midnight is both the default and the latest day that can be picked.
    final DateTime now = DateTime.now().withTimeAtStartOfDay();

    if (calendarDate == null) {
      calendarDate = now;
    }

    // The picker counts months from zero
    DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendarDate.getYear(),
        calendarDate.getMonthOfYear() - 1,
        calendarDate.getDayOfMonth());

    // Later days cannot be chosen.
    dialog.getDatePicker().setMaxDate(
        now.getMillis());

    return dialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    if (listener != null) {
      // Joda months start at 1, so picking May gives monthOfYear 4 here and month 5 in the
      // DateTime, at 00:00 in the default zone.
      DateTime calendarDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);

      listener.onDateSelected(calendarDate);
    }
  }
}
