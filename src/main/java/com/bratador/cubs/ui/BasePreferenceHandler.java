/*
 * Runs queued work for a BasePreferenceFragment on the handler's looper: BIND rebinds the
 * preference screen to the list, FOCUS offers the list as an available focusable view, and any
 * other code is ignored.
 */
package com.bratador.cubs.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Binds the preferences and hands focus to the list of a BasePreferenceFragment
 */
final class BasePreferenceHandler extends Handler
{
    private static final int BIND = 1;

    /*non-public*/
    static final int FOCUS = 2;

    private final BasePreferenceFragment owner;

    BasePreferenceHandler(final BasePreferenceFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case BIND:
                owner.bindPreferences();
                break;
            case FOCUS:
                owner.listView.focusableViewAvailable(owner.listView);
                break;
        }
    }
}
