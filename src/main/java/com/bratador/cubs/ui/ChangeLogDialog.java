package com.bratador.cubs.ui;

import android.app.Dialog;

import com.bratador.cubs.R;

public final class ChangeLogDialog extends android.support.v4.app.j {

    @Override
    public final Dialog b() {
        // Shows the text of R.string.change_log with a single okay button.
        return new com.a.a.g(D).a(R.string.change_log).a().b(R.string.okay).b();
    }
}
