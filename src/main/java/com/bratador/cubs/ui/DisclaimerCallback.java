package com.bratador.cubs.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Accepting stores disclaimer_accepted in the "app" preferences. Declining finishes the activity.
 */
final class DisclaimerCallback extends com.a.a.h {
  final CubsActivity activity;

  DisclaimerCallback(CubsActivity activity) {
    super();

    this.activity = activity;
  }

  @Override
  public void a() {
    SharedPreferences.Editor editor = activity.getSharedPreferences("app", Context.MODE_PRIVATE).edit();
    editor.putBoolean("disclaimer_accepted", true);
    editor.apply();
  }

  @Override
  public void b() {
    activity.finish();
  }
}
