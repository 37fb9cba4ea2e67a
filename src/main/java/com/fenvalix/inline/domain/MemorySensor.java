/*
 * Reports the fraction of RAM in use. It reads ActivityManager memory info on a Handler one second
 * after start, then every ten seconds.
 */
package com.fenvalix.inline.domain;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.fenvalix.common.logging.Logger;

import java.lang.reflect.Field;

public class MemorySensor extends AbstractSensor {
    private Handler handler;

    public MemorySensor(Context context) {
        super(context);
    }

    @Override
    public double pullValue() {
        return resolveValue();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    private double resolveValue() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        float totalMemory = 1000000000;
        try {
            // totalMem is read by reflection; if that fails, the default of 1,000,000,000 stays as
            // the total.
            Field field = mi.getClass().getField("totalMem");
            totalMemory = field.getLong(mi);
        } catch (Exception ex) {

        }
        // Example: a total of 4,000,000,000 with 1,000,000,000 available gives 0.75.
        double percentUsed = (double) (totalMemory - mi.availMem) / totalMemory;
        Logger.logInfo("Mem " + mi.availMem + " total " + totalMemory);
        return percentUsed;
    }

    Runnable sensorRunnable = new Runnable() {
        @Override
        public void run() {
            pushValue(resolveValue());
            // Reposting keeps the chain alive until doStop removes it.
            handler.postDelayed(sensorRunnable, 10000);
        }
    };

    @Override
    public void doStart() {
        // new Handler() binds to the calling thread's looper, so doStart must run on a thread that
        // has one.
        handler = new Handler();
        handler.postDelayed(sensorRunnable, 1000);
    }

    @Override
    public void doStop() {
        handler.removeCallbacks(sensorRunnable);
    }
}
