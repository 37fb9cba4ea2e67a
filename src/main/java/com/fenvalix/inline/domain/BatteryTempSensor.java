/*
 * Reports battery temperature in whole degrees Celsius divided by getMax, pushed on each
 * battery-change broadcast after doStart and read from the sticky broadcast by pullValue, logging
 * every reading.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;

public class BatteryTempSensor extends AbstractSensor {

	public BatteryTempSensor(Context context) {
		super(context);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent i) {
			pushValue(resolveBatteryLevel(i));
		}
	};

	private double resolveBatteryLevel(Intent intent) {
		int raw = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : -1;
		// raw is in tenths of a degree and the integer division drops the fraction first, so 254
		// becomes 25 before dividing by getMax; a missing intent gives -1, which becomes 0.
		double lev = (raw / 10) / getMax();
		Logger.logInfo("Battery temp: " + (raw / 10) + " / " + getMax());
		return lev;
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
