/*
 * Reports the battery charge level and, while charging, animates that value for listeners.
 * Battery-change broadcasts go through resolveBatteryLevel, which stores the level and calls
 * updateCharging; that starts chargingRunnable on the handler when charging begins and cancels it
 * when charging ends. While an animation is on, the runnable rather than the receiver pushes
 * values and toggles the listeners' hint flag, reposting itself only while the screen is
 * interactive, and a screen-on broadcast restarts it. The handler is created in doStart, so
 * charging changes before the first start update the flag without animating.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

public class BatterySensor extends AbstractSensor {

	public BatterySensor(Context context) {
		super(context);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent i) {
			// The runnable stops reposting once the screen is off, so turning it back on while
			// charging reposts it; removing callbacks first avoids two copies running.
			if (Intent.ACTION_SCREEN_ON.equals(i.getAction())) {
				if (charging) {
					if (handler != null) {
						handler.removeCallbacks(chargingRunnable);
						handler.post(chargingRunnable);
					}
				}
			} else {
				double val = resolveBatteryLevel(i);

				// With an animation active the runnable already pushes on its own schedule, so the
				// broadcast only refreshes the stored level.
				if (charging && AppContext.settings().getChargingAnimationType() != Settings.CHARGING_ANIMATION_OFF) {
					// rather use handler
				} else {
					pushValue(val);
				}
			}
		}
	};

	private Handler handler;
	/**
	 * Animation offset or sweep position, reset to 0 whenever charging starts or stops.
	 */
	private double count = 0;
	/**
	 * Latest level from resolveBatteryLevel; -1 means unknown, and the runnable does nothing until
	 * it is above that.
	 */
	private double level = -1;
	private boolean charging = false;
    /**
     * Direction of the default pulse: true while count grows, false while it shrinks.
     */
    private boolean increase = true;
    /**
     * Heartbeat step, 1 to 4, reset to 0 after step 4.
     */
    private int animStep = 0;

	private Runnable chargingRunnable = new Runnable() {

		@Override
		public void run() {

			// The type is reread on every tick, so a setting change shows on the next frame;
			// returning early below also ends the reposting.
			int type = AppContext.settings().getChargingAnimationType();

            // animation type 0 means no charging animation
            if (type == Settings.CHARGING_ANIMATION_OFF || level <= -1) return;

            long delay = 0;
            switch (type) {

                // Pulse: count rises by 0.004 every 75 ms to just above 0.02, setting the hint,
                // then falls by 0.002 back to 0, where the hint clears and a 500 ms pause follows;
                // the value is level plus count, capped at 1.
                default: {
                    double val = Math.min(1, level + Math.max(count, 0));
                    pushValue(val);

                    delay = 75;

                    if (count > 0.02) {
                        notifyHint(true);
                        increase = false;
                    }

                    if (count <= 0 && !increase) {
                        increase = true;
                        notifyHint(false);
                    }

                    if (count <= 0 && increase) {
                        delay = 500;
                    }

                    if (increase) {
                        count += 0.004;
                    } else {
                        count -= 0.002;
                    }
                }
                break;

                // Double beat: level plus 0.02 for 120 ms, level for 120 ms, level plus 0.03 for
                // 140 ms, then level with a 1000 ms rest before step 1 repeats; the hint is set on
                // each raised beat.
                case Settings.CHARGING_ANIMATION_HEARTBEAT: {
                    animStep++;
                    delay = 120;
                    if (animStep == 1) {
                        pushValue(Math.min(1, level + 0.02));
                        notifyHint(true);
                    } else if (animStep == 2) {
                        pushValue(level);
                        notifyHint(false);
                    } else if (animStep == 3) {
                        pushValue(Math.min(1, level + 0.03));
                        notifyHint(true);
                        delay = 140;
                    } else if (animStep == 4) {
                        pushValue(level);
                        notifyHint(false);
                        animStep = 0;
                        delay = 1000;
                    } else {
                        delay = 75;
                    }
                }
                break;

                // Fills from the level toward full in 0.02 steps every 50 ms; from 0.5 it reaches
                // 1.0 after about 25 steps, holds full for 400 ms with the hint set, then starts
                // again from the level.
                case Settings.CHARGING_ANIMATION_FILL: {
                    count += 0.02;
                    double val = level + count;

                    if (val >= 1.0) {
                        pushValue(1.0);
                        notifyHint(true);
                        count = 0;
                        delay = 400;
                    } else {
                        pushValue(val);
                        notifyHint(false);
                        delay = 50;
                    }
                }
                break;

                // Sweeps from 0 past 1.05 in 0.03 steps every 45 ms, setting the hint while above
                // the real level, then shows the level for 350 ms.
                case Settings.CHARGING_ANIMATION_SWEEP: {
                    count += 0.03;
                    if (count > 1.05) {
                        count = 0;
                        pushValue(level);
                        notifyHint(false);
                        delay = 350;
                    } else {
                        double val = Math.min(1.0, count);
                        pushValue(val);
                        notifyHint(val > level);
                        delay = 45;
                    }
                }
                break;

                case Settings.CHARGING_ANIMATION_FLOW: {

                    pushValue(level);
                    delay = 40;
                }
                break;
            }

            // Only one copy stays queued; with the screen not interactive nothing is posted and
            // the loop ends until a screen-on broadcast.
            if (handler != null) {
                handler.removeCallbacks(chargingRunnable);
                PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                if (pm.isInteractive()) {
                    handler.postDelayed(chargingRunnable, delay);
                }
            }
        }
	};

	private void notifyHint(boolean state) {
		for (ISensor.ISensorListener l : getListeners()) {
			l.hintFlag(state);
		}
	}

	/**
	 * The level is the raw fraction divided by getMax over 100, so with getMax 100 a raw 45 of
	 * scale 100 gives 0.45; missing extras give a raw fraction of -1. Charging counts only while
	 * not yet full, so a full plugged battery stops the animation. A null intent throws here.
	 */
	private double resolveBatteryLevel(Intent intent) {
		int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || chargePlug != 0;

		double raw_level = (raw >= 0 && scale > 0) ? (double) raw / (double) scale : -1;
		level = raw_level / (getMax() / 100.0);
		updateCharging(isCharging && raw_level < 1);
		return level;
	}

	/**
	 * Acts only on transitions once the handler exists: a rising edge resets the animation state
	 * and posts the runnable, a falling edge cancels it, clears every hint and pushes the plain
	 * level when known.
	 */
	private void updateCharging(boolean charging) {
		boolean previous = this.charging;
		this.charging = charging;
		if (handler != null) {
			if (charging && !previous) {
				count = 0;
                animStep = 0;
				handler.removeCallbacks(chargingRunnable);
				handler.post(chargingRunnable);
			} else if (!charging && previous) {
				count = 0;
                animStep = 0;
				handler.removeCallbacks(chargingRunnable);
				
				for (ISensor.ISensorListener l : getListeners()) {
					l.hintFlag(false);
				}
				
				if (level > -1) pushValue(level);
			}
		}

	}

	@Override
	public void doStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Needed so the animation can resume after the screen turns back on.
		filter.addAction(Intent.ACTION_SCREEN_ON);
		getContext().registerReceiver(receiver, filter);
		// Binds to the looper of the thread calling doStart, where the runnable then runs.
		handler = new Handler();
		// Makes the first battery broadcast a rising edge if the device is already charging.
		charging = false;
	}

	@Override
	public void doStop() {
		getContext().unregisterReceiver(receiver);
		if (handler != null) {
			count = 0;
            animStep = 0;
			handler.removeCallbacks(chargingRunnable);
		}
		// Listeners can be left with the hint set mid-animation, so it is cleared on stop.
		for (ISensor.ISensorListener l : getListeners()) {
			l.hintFlag(false);
		}
		charging = false;
	}

	public boolean isCharging() {
		return charging;
	}

	@Override
	public double pullValue() {
		// Not read-only: resolving updates level and charging and can start or stop the animation.
		// A null sticky intent throws in resolveBatteryLevel and falls into a retry with a
		// throwaway receiver; if that also fails, full is reported.
		try {
			Intent intent = ContextCompat.registerReceiver(getContext(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED);
			return resolveBatteryLevel(intent);
		} catch (Exception e) {
			try {
				BroadcastReceiver noOp = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
					}
				};
				Intent intent = ContextCompat.registerReceiver(getContext(), noOp, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED);
				getContext().unregisterReceiver(noOp);
				return resolveBatteryLevel(intent);
			} catch (Exception e2) {
			}
			return 1;
		}
	}

	@Override
	public boolean isAsync() {
		return false;
	}

}
