/*
 * Reports battery temperature in degrees Fahrenheit divided by getMax, taken from the
 * battery-change broadcast: pushed on each broadcast after doStart, and read from the sticky
 * broadcast by pullValue.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.core.content.ContextCompat;

public class BatteryTempFahrenheitSensor extends AbstractSensor {

	public BatteryTempFahrenheitSensor(Context context) {
		super(context);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent i) {
			pushValue(resolveBatteryLevel(i));
		}
	};	
	
	private double resolveBatteryLevel(Intent intent) {
		int raw = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : -1;
		// The extra is in tenths of a degree Celsius, so raw times 9 over 50 converts to
		// Fahrenheit degrees before adding 32; for example 250 gives 45 plus 32, or 77, before the
		// division by getMax.
		return (raw * 9 / 50.0 + 32.0) / getMax();
	}
	
	@Override
	public void doStart() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		ContextCompat.registerReceiver(getContext(), receiver, filter, ContextCompat.RECEIVER_EXPORTED);
	}

	@Override
	public void doStop() {
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public double pullValue() {
		Intent intent = ContextCompat.registerReceiver(getContext(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED);
		return resolveBatteryLevel(intent);
	}

	@Override
	public boolean isAsync() {
		return false;
	}
}
