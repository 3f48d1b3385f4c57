/*
 * Handles the answer to ChildActivity's delete prompt: confirming deletes that activity's child
 * and leaves its screen for the parent, and declining does nothing.
 */
package com.bratador.cubs.ui;

import android.support.v4.app.NavUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import com.bratador.cubs.engine.Child;

final class ChildDialogCallback extends MaterialDialog.ButtonCallback {

    final ChildActivity activity;

    ChildDialogCallback(ChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        // The events loader watches the children and would reload the deleted child, which throws.
        activity.getSupportLoaderManager().destroyLoader(7140);
        Child.delete(activity.child.id, activity);
        // Leaves the screen of the now deleted child for its parent activity.
        NavUtils.navigateUpFromSameTask(activity);
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
    }

}
