/*
 * Applies a loaded Child to its EventsFragment on the handler's thread: the toolbar background
 * from the child's picture, the age text, the schedule name with its country named in the current
 * locale, and the adapter's events. The fragment is held through a WeakReference so a queued
 * message does not keep it alive, and 8923 is the only code accepted; any other throws
 * UnsupportedOperationException.
 */
package com.bratador.cubs.ui;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.bratador.cubs.R;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseSchedule;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Updates the events fragment once its child has been loaded
 */
final class EventsHandler extends Handler {
        private WeakReference fragmentRef;

        EventsHandler(EventsFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8923:
                    EventsFragment f = (EventsFragment) fragmentRef.get();
                    if (f == null || !f.isAdded()) break; // the fragment went while this was queued
                    Child loadedChild = f.loadedChild;
                    ConciseSchedule schedule = loadedChild.mainSchedule;
                    Configuration conf = f.getResources().getConfiguration();
                    Locale locale = conf.locale;
                    f.setToolbarBackground(loadedChild.picture);
                    // Age is described again from the loaded child, replacing the text
                    // onCreateView set from the argument child.
                    f.ageView.setText(loadedChild.describeAge(f.getActivity()));
                    f.scheduleInfoView.setText(
                            f.getString(R.string.schedule_with_country,
                                    schedule.getName(), schedule.getCountryName(locale)));
                    f.adapter.setEvents(loadedChild.getEvents());
                    break;
                default: throw new UnsupportedOperationException("Invalid message :" + msg.what);
            }
        }
    }
