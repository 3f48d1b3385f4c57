package com.bratador.cubs.ui.drawer;

/**
 * Brings the drawer toggle's indicator in line with the drawer's state. Posted, so that it runs
 * once the activity has been created.
 */
public class SyncStateRunnable implements Runnable {
    private final NavigationDrawerFragment fragment;

    public SyncStateRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
