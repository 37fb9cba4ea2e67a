/*
 * Reports how far the present moment is through the current calendar week, from 0 at midnight on
 * the locale's first weekday to 1 at the same point a week later. While started, it pushes a fresh
 * value on each minute tick, time change or time-zone change broadcast. pullValue computes the
 * same value on demand.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

public class WeekClockSensor extends AbstractSensor {

    private Calendar calendar = Calendar.getInstance();

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushValue(resolveValue());
        }
    };

    public WeekClockSensor(Context context) {
        super(context);
    }

    private double resolveValue() {

        Calendar calendar = Calendar.getInstance();
        // Goes to midnight today before stepping back to the week's first day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        // Uses the locale's first weekday, for example Sunday or Monday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        long weekStart = calendar.getTimeInMillis();
        weekStart = calendar.getTimeInMillis();
        // Adding a calendar week keeps the wall-clock time, so a week that crosses a
        // daylight-saving change lasts an hour more or less than seven days.
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        long weekEnd = calendar.getTimeInMillis();

        // Example: with a Monday start, Thursday noon is 3.5 days in, giving 3.5 / 7 = 0.5.
        return ((double) (System.currentTimeMillis() - weekStart) / (double) (weekEnd - weekStart));
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    public void doStart() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Minute ticks keep the value current between clock changes.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        ContextCompat.registerReceiver(getContext(), receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void doStop() {
        getContext().unregisterReceiver(receiver);
    }

    public double pullValue() {
        return resolveValue();
    }
}
