/*
 * Receives a date chosen in DatePickerFragment.
 */
package com.bratador.cubs.ui;

import org.joda.time.DateTime;

public interface DateSelectedListener {
  void onDateSelected(DateTime date);
}
