/*
 * Reports how far the current hour has gone, as minutes past the hour divided by 60. It updates on
 * each minute tick broadcast and on clock or time-zone changes.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;

import java.util.Calendar;
import java.util.TimeZone;

public class HourSensor extends AbstractSensor {


    private Calendar calendar = Calendar.getInstance();

    public HourSensor(Context context) {
        super(context);
    }

    @Override
    public double pullValue() {
        return resolveValue();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    private double resolveValue() {
        // Refreshed on every read so the cached Calendar reflects the current time in the default
        // time zone.
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        int minutes = calendar.get(Calendar.MINUTE);
        Logger.logInfo("Minute " + minutes);
        // Example: 12:45 gives 45 / 60 = 0.75. Seconds are ignored, so the value moves once a
        // minute and ranges from 0 to 59/60.
        return ((double) minutes / 60);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushValue(resolveValue());
        }
    };

    @Override
    public void doStart() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK fires every minute. The receiver stays registered until doStop, so
        // start and stop must come in pairs.
        ContextCompat.registerReceiver(getContext(), receiver, filter,  ContextCompat.RECEIVER_EXPORTED);
        // Pushes once at start so listeners have a value before the first tick.
        pushValue(resolveValue());
    }

    @Override
    public void doStop() {
        // Android throws if this receiver was never registered, so doStop without a prior doStart
        // fails.
        getContext().unregisterReceiver(receiver);
    }
}
