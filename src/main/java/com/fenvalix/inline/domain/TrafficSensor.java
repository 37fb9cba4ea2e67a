/*
 * Turns a growing byte counter from getStat into a load value: each reading is the increase since
 * the previous one divided by the largest increase seen so far. Subclasses own the storage for the
 * baseline and the maximum. After doStart, a handler repeats this every two seconds, starting one
 * second in, until doStop.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.Handler;

public abstract class TrafficSensor extends AbstractSensor {
    private Handler handler;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pushValue(resolveValue());
            handler.postDelayed(runnable, 2000);
        }
    };

    public TrafficSensor(Context context) {
        super(context);
    }

    private double resolveValue() {
        final long stat = getStat();
        // This return comes before the try, so a stat of -1 leaves the stored baseline unchanged.
        if (stat == -1) {
           return 0.0;
        }
        try {
            // The first reading has no baseline, so it returns 0 and only records the stat.
            if (getLast() == -1) {
                return 0.0;
            } else {
                // Example: last 1000, stat 1600, max 500 gives diff 600, which raises the max to
                // 600 and returns 1.0; a later diff of 300 returns 0.5.
                long diff = stat - getLast();
                if (diff > getMaxTraffic()) { // traffic burst
                    setMaxTraffic(diff);
                }
                return ((double) diff) / getMaxTraffic();
            }
        } finally {
            // Runs on both return paths in the try, so the next call measures from this reading.
            setLast(stat);
        }
    }

    public abstract long getLast();

    public abstract void setLast(long last);

    public abstract void setMaxTraffic(long max);

    public abstract long getMaxTraffic();

    public abstract long getStat();

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public void doStart() {
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void doStop() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public double pullValue() {
        // A direct pull also moves the baseline, so it shortens the interval that the next tick
        // measures.
        return resolveValue();
    }
}
