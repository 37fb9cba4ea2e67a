/*
 * Reports the local time of day as a fraction of the day. Starting registers for minute ticks,
 * clock changes and time zone changes, and each broadcast recomputes the fraction and pushes it;
 * pullValue computes the same fraction on demand. The shared Calendar is reset to the default zone
 * and the current time on every read.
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

public class ClockSensor extends AbstractSensor {

	private Calendar cal = Calendar.getInstance();
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			pushValue(readValueOf(ClockSensor.this));
		}
	};
	
	public ClockSensor(Context context) {
		super(context);
	}

	public static double readValueOf(ClockSensor clockSensor) {
		return clockSensor.resolveValue();
	}

	private double resolveValue() {
		// The default zone is read again on each call, so a time zone change broadcast yields the
		// new local time.
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTimeInMillis(System.currentTimeMillis());
		// For example, 18:30 gives 60*18+30 = 1110 minutes and 1110/1440 ≈ 0.771; 23:59 gives
		// 1439/1440, so the result stays below 1.
		int minutes =  (60 * cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE));
		double value = minutes/1440.0; // 1440 for all minutes of day
		Logger.logInfo("Clock " + value);
		return value;
	}

	@Override
	public void doStart() {
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentToReceiveFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentToReceiveFilter.addAction(Intent.ACTION_TIME_TICK);
		ContextCompat.registerReceiver(getContext(), receiver, intentToReceiveFilter, ContextCompat.RECEIVER_EXPORTED);
		pushValue(resolveValue());
	}

	@Override
	public boolean isAsync() {
		return false;
	}

	@Override
	public void doStop() {
		// Pairs with the registration in doStart; unregistering a receiver that was never
		// registered throws.
		getContext().unregisterReceiver(receiver);
	}

    @Override
    public double pullValue() {
        return resolveValue();
    }

}
