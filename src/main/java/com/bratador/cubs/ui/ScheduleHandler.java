/*
 * On message 9487, posted by ScheduleFragment's onLoadFinished, points the fragment's adapter at
 * the loaded schedule's events and redraws the whole list; any other code throws
 * UnsupportedOperationException.
 */
package com.bratador.cubs.ui;

import android.os.Handler;
import android.os.Message;

import com.bratador.cubs.engine.Schedule;
import com.bratador.cubs.ui.adapters.ScheduleEventAdapter;

/**
 * Updates the schedule fragment's adapter once the schedule has been loaded
 */
final class ScheduleHandler extends Handler
{
    final ScheduleFragment owner;

    ScheduleHandler(final ScheduleFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 9487:
                ScheduleEventAdapter adapter = owner.adapter;
                Schedule schedule = owner.schedule;
                // The adapter shares the schedule's list rather than a copy, which keeps adapter
                // positions valid as indexes into schedule.events.
                adapter.events = schedule.events;
                adapter.notifyDataSetChanged();
                break;
            default: throw new UnsupportedOperationException("Invalid message :" + msg.what);
        }
    }
}
