package com.bratador.cubs.ui;

import android.support.v4.app.ao;

import com.bratador.cubs.engine.Child;

final class ChildDialogCallback extends com.a.a.h {

    final ChildActivity activity;

    ChildDialogCallback(ChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        // The deletion reads activity.child.id, so it must run before the activity is left.
        Child.delete(activity.child.id, activity);
        ao.a(activity);
    }

    @Override
    public final void b() {
    }

}
