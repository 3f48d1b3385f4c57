/*
 * Dialog fragment that shows the change log text with one OK button; SettingsFragment opens it
 * from the change_log preference.
 */
package com.bratador.cubs.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratador.cubs.R;

public final class ChangeLogDialog extends android.support.v4.app.DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity()).content(R.string.change_log).positiveText(R.string.okay).build();
    }
}
