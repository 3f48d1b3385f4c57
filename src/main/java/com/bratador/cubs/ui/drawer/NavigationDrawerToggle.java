package com.bratador.cubs.ui.drawer;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.bratador.cubs.R;

/**
 * Ties the action bar's home button to the drawer. The first time the drawer opens, the user
 * counts as having learned it, and that is stored in the default preferences.
 */
public class NavigationDrawerToggle extends ActionBarDrawerToggle {
    private final NavigationDrawerFragment fragment;

    public NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity,
                                  DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        if (!fragment.userLearnedDrawer) {
            fragment.userLearnedDrawer = true;
            PreferenceManager.getDefaultSharedPreferences(drawerView.getContext()).edit()
                    .putBoolean(NavigationDrawerFragment.PREF_USER_LEARNED_DRAWER, true)
                    .apply();
        }
    }
}
