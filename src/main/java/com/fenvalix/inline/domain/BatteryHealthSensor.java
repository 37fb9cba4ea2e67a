/*
 * Reports battery health as a fraction from 0 to 1. It first compares the kernel's full-charge and
 * design-capacity files, and if those are missing or unreadable it maps the coarse health code
 * from the battery broadcast to a fixed score. doStart registers for battery-change broadcasts and
 * pushes an immediate reading, each later broadcast recomputes and pushes again, and pullValue
 * reads the sticky broadcast on demand.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.core.content.ContextCompat;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class BatteryHealthSensor extends AbstractSensor {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            pushValue(resolveHealth(intent));
        }
    };

    public BatteryHealthSensor(Context context) {
        super(context);
    }

    /**
     * Any read or parse failure is swallowed and leaves health or design null, which sends the
     * method to the broadcast fallback.
     */
    private final double resolveHealth(Intent intent) {
        Double health = null;
        Double design = null;
        try {
            File f = new File("/sys/class/power_supply/battery/charge_full");
            File designF = new File("/sys/class/power_supply/battery/charge_full_design");
            if (f.exists() && designF.exists()) {
                health = StringsKt.toDoubleOrNull(StringsKt.trim(FilesKt.readText(f, Charsets.UTF_8)).toString());
                design = StringsKt.toDoubleOrNull(StringsKt.trim(FilesKt.readText(designF, Charsets.UTF_8)).toString());
            }
        } catch (Exception ignored) {
        }
        // design must be positive to avoid dividing by zero; for example 3600000 over 4000000
        // gives 0.9, and a full charge above design is clamped to 1.
        if (health != null && design != null && design > 0.0) {
            return RangesKt.coerceIn(health / design, 0.0, 1.0);
        }
        // fall back to the coarse health status reported with the battery broadcast
        int code = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN) : BatteryManager.BATTERY_HEALTH_UNKNOWN;
        // Unknown or missing health scores 1.0, as do codes not listed below; dead gives 0.1,
        // overheat and over-voltage 0.5, cold 0.8.
        if (code != BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            if (code == BatteryManager.BATTERY_HEALTH_GOOD) return 1.0;
            if (code == BatteryManager.BATTERY_HEALTH_DEAD) return 0.1;
            if (code != BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                if (code == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) return 0.5;
                return code != BatteryManager.BATTERY_HEALTH_COLD ? 1.0 : 0.8;
            }
            return 0.5;
        }
        return 1.0;
    }

    @Override
    public void doStart() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ContextCompat.registerReceiver(getContext(), receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        // Pushes at once rather than waiting for the next broadcast.
        pushValue(pullValue());
    }

    @Override
    public void doStop() {
        try {
            // Exceptions from unregistering, such as when the receiver was never registered, are
            // ignored.
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public double pullValue() {
        // Registering with a null receiver only returns the current sticky battery broadcast, or
        // null, without subscribing.
        Intent intent = ContextCompat.registerReceiver(getContext(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        return resolveHealth(intent);
    }
}
