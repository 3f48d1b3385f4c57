/*
 * Hosts a preference hierarchy in a support-library Fragment, building a PreferenceManager through
 * its non-public constructor and calling its hidden screen and lifecycle dispatch methods by
 * reflection. onCreate builds the manager, onCreateView supplies a bare ListView with id
 * android.R.id.list, and bindPreferences finds that list and binds the current screen to it.
 * Hierarchy state is saved under the "android:preferences" key and restored in onActivityCreated.
 * A caught reflective failure is only printed, and the step that hit it is skipped.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A support-library fragment that shows a PreferenceScreen in a ListView, driving the
 * PreferenceManager's hidden methods through reflection.
 */
    public abstract class BasePreferenceFragment extends Fragment
{
    /**
     * Built in onCreate; stays null if the reflective construction fails, and onActivityResult,
     * onStop, onDestroy and findPreference then return early.
     */
    PreferenceManager preferenceManager;
    boolean created;
    /**
     * When set, onActivityCreated binds the preferences, at a point where getView() already
     * returns the list.
     */
    boolean bindPending;
    /**
     * Cached by ensureList and cleared in onDestroyView, so a later bind looks it up again in the
     * new view.
     */
    ListView listView;

    /**
     * A private helper called from onCreate, not the lifecycle callback. Uses the hidden
     * (Activity, int) constructor with 100; on a caught reflective exception the trace is printed
     * and preferenceManager keeps its previous value.
     */
    private void onAttach() {
        try
        {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(
                            Activity.class, int.class);
            // The constructor is not public, so without setAccessible newInstance would throw
            // IllegalAccessException.
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), 100);
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including the NullPointerException invoke throws when preferenceManager is
     * null, yields null, which every caller here treats as nothing to bind, save or restore.
     */
    public PreferenceScreen getPreferenceScreen()
    {
        PreferenceScreen preferenceScreen = null;
        try
        {
            Method getPrefScreen =
                    PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            getPrefScreen.setAccessible(true);
            preferenceScreen =
                    (PreferenceScreen) getPrefScreen.invoke(preferenceManager);
        }
        catch (Exception e)
        {
            // No preference screen available
        }
        return preferenceScreen;
    }

    /**
     * Called from onActivityCreated and from BasePreferenceHandler's BIND message. With no screen
     * it does nothing; otherwise it resolves the list first when none is cached, which throws
     * IllegalStateException if the view doesn't exist yet.
     */
    final void bindPreferences() {
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            if (listView == null) {
                ensureList();
            }
            preferenceScreen.bind(listView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (preferenceManager == null) return;
        try {
            Method activityResult = PreferenceManager.class.getDeclaredMethod(
                    "dispatchActivityResult", int.class, int.class, Intent.class);
            activityResult.setAccessible(true);
            activityResult.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before the view is created and preferences are looked up or
        // bound, so it is built at create time.
        onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView lv = new ListView(getActivity());
        lv.setId(android.R.id.list);
        if (Build.VERSION.SDK_INT >= 11) {
            // 16dp of horizontal padding converted to pixels and truncated: at density 1.5 that is
            // 24 px on each side, at 2.75 it is 44.
            final int padding = (int)(16 * getResources().getDisplayMetrics().density);
            lv.setPadding(padding, 0, padding, 0);
        }
        return lv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bindPending)
        {
            bindPreferences();
        }
        created = true;

        // Restores the state written by onSaveInstanceState under the same key; skipped when there
        // is no saved state, no saved container or no screen.
        if (savedInstanceState != null) {
            Bundle container = savedInstanceState.getBundle("android:preferences");
            if (container != null)
            {
                final PreferenceScreen preferenceScreen = getPreferenceScreen();
                if (preferenceScreen != null)
                {
                    preferenceScreen.restoreHierarchyState(container);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null)
        {
            Bundle container = new Bundle();
            preferenceScreen.saveHierarchyState(container);
            outState.putBundle("android:preferences", container);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (preferenceManager == null) return;
        try {
            final Method dispatchActivityStop =
                    PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            dispatchActivityStop.setAccessible(true);
            dispatchActivityStop.invoke(preferenceManager);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        listView = null;
        // Passing null removes every queued message and callback, so no FOCUS or BIND runs after
        // the view has gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preferenceManager == null) return;
        try {
            final Method dispatchActivityDestroy =
                    PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            dispatchActivityDestroy.setAccessible(true);
            dispatchActivityDestroy.invoke(preferenceManager);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    final Handler handler = new BasePreferenceHandler(this);

    /**
     * Caches the content view's android.R.id.list as listView and queues FOCUS so focus is offered
     * after this call returns. Throws IllegalStateException before a view exists, and
     * RuntimeException when the id is missing or on a non-ListView, since null also fails
     * instanceof.
     */
    private void ensureList() {
        final View root = getView();
        if (root == null) throw new IllegalStateException("Content view not yet created");
        final View rawListView = root.findViewById(android.R.id.list);
        if (!(rawListView instanceof ListView)) {
            throw new RuntimeException(
                    "Content has view with id attribute 'android.R.id.list' "
                            + "that is not a ListView class");
        }
        listView = (ListView)rawListView;
        handler.sendEmptyMessage(BasePreferenceHandler.FOCUS);
    }

    public final Preference findPreference(CharSequence key) {
        // Returns null when the manager could not be built; otherwise
        // PreferenceManager.findPreference does the lookup.
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

}
