package com.bratador.cubs.ui;

import a.a.a.b_2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;

public final class DatePickerFragment extends android.support.v4.app.j
    implements DatePickerDialog.OnDateSetListener {
  /**
   * The preselected date, where null means today.
   */
  b_2 calendarDate;
  private DateSelectedListener listener;

  @Override
  public void a() {
    super.a();

    listener = null;
  }

  @Override
  public void a(Activity activity) {
    super.a(activity);

    try {
      listener = (DateSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() +
          " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public Dialog b() {
    final b_2 now = b_2.f_().g_();

    if (calendarDate == null) {
      calendarDate = now;
    }

    // The picker counts months from zero
    DatePickerDialog dialog = new DatePickerDialog(D, this, calendarDate.c(),
        calendarDate.b().C().a(calendarDate.a()) - 1,
        calendarDate.b().u().a(calendarDate.a()));

    // The picker stops at now, so future dates cannot be chosen.
    dialog.getDatePicker().setMaxDate(
        now.a_3);

    return dialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // After detach the listener is null, so a late selection is dropped.
    if (listener != null) {
      // Converts back to months counted from one, so the picker's 0 for January becomes 1.
      b_2 calendarDate = new b_2(year, monthOfYear + 1, dayOfMonth);

      listener.onDateSelected(calendarDate);
    }
  }
}
