/*
 * Reports the battery charge-cycle count as a fraction of max, using 1000 when max is not
 * positive, clamped to 0..1. resolveCycles reads the count from the battery-changed broadcast
 * extra on UPSIDE_DOWN_CAKE or newer, and otherwise tries two sysfs files in order. doStart
 * registers a receiver that pushes a new value on every battery-changed broadcast. pullValue reads
 * the sticky broadcast by registering a null receiver.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class BatteryCycleSensor extends AbstractSensor {
    private final BroadcastReceiver receiver;

    public boolean isAsync() {
        return false;
    }

    private final double resolveCycles(Intent intent) {
        int index = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && intent != null) {
            // If the extra is absent it stays -1, which sends the method to the sysfs fallback.
            index = intent.getIntExtra(BatteryManager.EXTRA_CYCLE_COUNT, -1);
        }

        if (index < 0) {
            // fall back to kernel sysfs files on older devices
            String[] sysPaths = new String[]{"/sys/class/power_supply/battery/cycle_count", "/sys/class/power_supply/bms/battery_cycle"};

            // The first file that exists, is readable and holds a non-negative integer wins. Read
            // or parse failures are ignored and the next path is tried.
            for (int i = 0; i < 2; ++i) {
                String path = sysPaths[i];
                File f = new File(path);
                if (f.exists() && f.canRead()) {
                    try {
                        String text = FilesKt.readText(f, Charsets.UTF_8); index = -1;
                        Integer cycles = StringsKt.toIntOrNull(StringsKt.trim(text).toString());
                        if (cycles != null) {
                            index = cycles.intValue();
                        }
                        if (index >= 0) {
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // With no count found the result is 0. A count of 250 with the default max of 1 clamps to
        // 1.0, and with max 0 it gives 250 / 1000 = 0.25.
        return index < 0 ? 0.0D : RangesKt.coerceIn((double) index / (getMax() > 0.0F ? getMax() : 1000.0F), 0.0, 1.0);
    }

    public void doStart() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ContextCompat.registerReceiver(this.getContext(), this.receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        this.pushValue(this.pullValue());
    }

    public void doStop() {
        // An unregister failure, for example when the receiver was never registered, is swallowed.
        try {
            this.getContext().unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
    }

    public double pullValue() {
        // A null receiver only returns the current sticky intent, which may be null, and
        // resolveCycles handles that case.
        Intent intent = ContextCompat.registerReceiver(this.getContext(), null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        return resolveCycles(intent);
    }

    public BatteryCycleSensor(Context context) {
        super(context);
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // getClass on either argument throws NullPointerException if it is null, before
                // any value is pushed.
                context.getClass();
                intent.getClass();
                BatteryCycleSensor.this.pushValue(BatteryCycleSensor.this.resolveCycles(intent));
            }
        };
    }
}
