/*
 * Reports the device's thermal status as a fraction of a maximum, taken from getMax or from 6 when
 * that is not positive. On Android Q and later, a listener pushes each status change, and doStart
 * also pushes one polled reading. Below Q, or without a PowerManager, no listener is added and
 * pullValue returns 0.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import kotlin.ranges.RangesKt;

public final class ThermalStateSensor extends AbstractSensor {

    /**
     * Null when the power service is missing or is not a PowerManager; each method checks it
     * before use.
     */
    private PowerManager powerManager;
    /**
     * Kept so doStop can unregister the same instance; it stays null below Android Q.
     */
    private PowerManager.OnThermalStatusChangedListener thermalListener;

    public ThermalStateSensor(Context context) {
        super(context);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public void doStart() {
        Object powerService = getContext().getSystemService(Context.POWER_SERVICE);
        powerManager = powerService instanceof PowerManager ? (PowerManager) powerService : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && powerManager != null) {
            thermalListener = new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public final void onThermalStatusChanged(int status) {
                    // As in pullValue, a max of 0 falls back to the range 0-6; unlike it, no clamping.
                    pushValue(status / (ThermalStateSensor.this.getMax() > 0.0 ? ThermalStateSensor.this.getMax() : 6.0));
                }
            };
            // If registration throws, the error is ignored and no change events arrive, but the
            // reading pushed below still does.
            try {
                powerManager.addThermalStatusListener(getContext().getMainExecutor(), thermalListener);
            } catch (Exception ignored) {
            }
        }
        // Gives consumers a value before the first status change arrives.
        pushValue(pullValue());
    }

    public void doStop() {
        // Uses the same guard as registration, so stopping a sensor that never registered does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && powerManager != null && thermalListener != null) {
            try {
                powerManager.removeThermalStatusListener(thermalListener);
            } catch (Exception ignored) {
            }
        }
    }


    public double pullValue() {
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || powerManager == null) return 0.0;
        else {
           // Range is 0-6
           double range = getMax() > 0.0 ? getMax() : 6.0;
           // Example: status 4 with max 0 gives 4/6 ≈ 0.67; with max 2 it gives 2.0, which is
           // clamped to 1.0.
           return RangesKt.coerceIn((double)powerManager.getCurrentThermalStatus() / range, 0.0, 1.0);
       }
    }
}
