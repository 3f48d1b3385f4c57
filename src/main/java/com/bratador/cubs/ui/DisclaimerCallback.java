/*
 * Handles the disclaimer dialog: accepting stores a flag in the "app" preferences, and declining
 * closes the activity.
 */
package com.bratador.cubs.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;

final class DisclaimerCallback extends MaterialDialog.ButtonCallback {
  final CubsActivity activity;

  DisclaimerCallback(CubsActivity activity) {
    super();

    this.activity = activity;
  }

  @Override
  public void onPositive(MaterialDialog dialog) {
    // apply writes in the background, so the flag is kept for later launches.
    SharedPreferences.Editor editor = activity.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
    editor.putBoolean("disclaimer_accepted", true);
    editor.apply();
  }

  @Override
  public void onNegative(MaterialDialog dialog) {
    activity.finish();
  }
}
