/*
 * Reports battery current as a fraction of max, polled every 1.5 s on a Handler created in
 * doStart. getBatteryCurrent prefers the average-current property. When that is unsupported or
 * zero, it averages the last eight instantaneous readings. Readings from two named manufacturers
 * under 5000 in magnitude are treated as milliamperes and scaled up, then every value is divided
 * by 1000, giving milliamperes from microampere input.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public class BatteryChargingSpeedSensor extends AbstractSensor {

    private Handler handler;
    private final List<Integer> window;
    private Runnable mainRunnable;

    public BatteryChargingSpeedSensor(Context context) {
        super(context);
        this.window = new ArrayList<>();
        // Reads synchronously and reposts itself 1,500 ms later. The getClass call throws
        // NullPointerException if the handler has not been set.
        this.mainRunnable = new Runnable() {
            @Override
            public void run() {
                pushValue(pullValue());
                Handler handler = BatteryChargingSpeedSensor.this.handler;
                handler.getClass();
                handler.postDelayed(this, 1_500L);
            }
        };
    }

    public boolean isAsync() {
        return false;
    }

    public void doStart() {
        // Each start builds a new Handler on the current thread's Looper. The immediate push here
        // comes on top of the reading the base start takes.
        Handler handler = new Handler();
        this.handler = handler;
        handler.post(this.mainRunnable);
        this.pushValue(this.pullValue());
    }

    public void doStop() {
        Handler handler = this.handler;
        handler.getClass();
        // Calling doStop before any doStart leaves the handler null, and getClass then throws.
        handler.removeCallbacks(this.mainRunnable);
    }

    public final double getBatteryCurrent() {
        Object value = this.getContext().getSystemService(Context.BATTERY_SERVICE);
        value.getClass();
        BatteryManager mBatteryManager = (BatteryManager) value;
        int current = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        // getIntProperty returns Integer.MIN_VALUE for an unsupported property, and 0 is also
        // treated as no reading.
        if (current != Integer.MIN_VALUE && current != 0) {
            double result;
            double outCurrent = (double) current;
            value = Build.MANUFACTURER;
            // some vendors report the current in milliamperes instead of microamperes
            if ((StringsKt.equals((String) value, "samsung", true)
                    || StringsKt.equals((String) value, "oneplus", true))
                    && Math.abs(current) < 5000) {
                result = outCurrent * 1000.0;
            } else {
                result = outCurrent;
            }

            // For example, a named manufacturer reporting 1500 becomes 1,500,000 and then 1500.0,
            // while another device reporting 1,500,000 also gives 1500.0.
            return result / 1000.0;
        } else {
            current = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            // The window keeps at most eight samples and drops the oldest first.
            this.window.add(current);
            if (this.window.size() > 8) {
                this.window.remove(0);
            }

            // The average is truncated to int. The window is never empty here because a sample was
            // just added.
            current = (int) CollectionsKt.averageOfInt(this.window);
            if (current != Integer.MIN_VALUE && current != 0) {
                value = Build.MANUFACTURER;
                // Applies the same manufacturer scaling to the averaged value.
                return ((!StringsKt.equals((String) value, "samsung", true)
                        && !StringsKt.equals((String) value, "oneplus", true))
                        || Math.abs(current) >= 5000
                        ? (double) current : (double) current * 1000.0) / 1000.0;
            } else {
                return 0.0;
            }
        }
    }

    public final Runnable getMainRunnable() {
        return mainRunnable;
    }

    public double pullValue() {
        // With the default max of 1 this returns the current in milliamperes unchanged.
        return this.getBatteryCurrent() / this.getMax();
    }

    public final void setMainRunnable(Runnable mainRunnable) {
        this.mainRunnable = mainRunnable;
    }


}
