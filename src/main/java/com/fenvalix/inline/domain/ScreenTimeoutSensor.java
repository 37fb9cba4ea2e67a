/*
 * Reports how far the screen has run toward its screen-off timeout, as the time since the screen
 * came on divided by the system SCREEN_OFF_TIMEOUT setting. doStart reads the timeout, starts a
 * one-second loop on a Handler and registers for screen on and off broadcasts. Screen-on resets
 * start and timeout and restarts the loop; screen-off cancels it. The loop, the receiver and
 * pullValue all share start and timeout.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;

public class ScreenTimeoutSensor extends AbstractSensor {

	private Handler handler;
	private Runnable runnable = new Runnable() {
		public void run() {
			pushValue(pullValue());
			// Reposts itself, so the push repeats every second until removeCallbacks cancels it.
			handler.postDelayed(runnable, 1000);
		}
	};

	private long timeout;
	private long start;
	private long elapsed;

	public ScreenTimeoutSensor(Context context) {
		super(context);
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logInfo("Screen " + intent.getAction() + " start " + start + " timeout " + timeout);

			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// 30000 is used when the setting is absent.
				timeout = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);

				start = System.currentTimeMillis();
				handler.postDelayed(runnable, 1000);
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				handler.removeCallbacks(runnable);
			}
		}

	};

	@Override
	public void doStart() {
		// The no-argument Handler binds to the calling thread's Looper, so doStart must run on a
		// thread that has one.
		handler = new Handler();
		// Started with the screen on, the count runs from now against the current timeout.
		timeout = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		start = System.currentTimeMillis();
		handler.postDelayed(runnable, 1000);

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		ifilter.addAction(Intent.ACTION_SCREEN_OFF);

		ContextCompat.registerReceiver(getContext(), screenReceiver, ifilter, ContextCompat.RECEIVER_EXPORTED);
	}

	@Override
	public void doStop() {
		handler.removeCallbacks(runnable);
		getContext().unregisterReceiver(screenReceiver);
	}

	@Override
	public double pullValue() {
		// Not clamped: 15000 ms into a 30000 ms timeout gives 0.5, and the ratio passes 1 if the
		// screen stays on past the timeout.
		return (System.currentTimeMillis() - start) / (double) timeout;
	}
}
