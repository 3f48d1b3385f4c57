package com.bratador.cubs.ui;

import a.a.a.b_2;

/**
 * DatePickerFragment's host activity must implement this. The month arrives counted from one.
 */
public interface DateSelectedListener {
  void onDateSelected(b_2 date);
}
