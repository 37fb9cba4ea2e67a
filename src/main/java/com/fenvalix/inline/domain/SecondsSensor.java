/*
 * Reports the current second of the minute scaled to 0–1. The value is pushed on start and then
 * every 500 ms by a runnable that reposts itself on a Handler until doStop removes it.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.Handler;

import java.util.Calendar;

public class SecondsSensor extends AbstractSensor {


    private Calendar calendar = Calendar.getInstance();

    private Handler handler;

    private Runnable update = new Runnable() {
        @Override
        public void run() {
            pushValue(resolveValue());
            handler.postDelayed(this, 500);
        }
    };

    public SecondsSensor(Context context) {
        super(context);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    private double resolveValue() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Dividing by 59 makes the last second map to 1: second 0 gives 0, second 30 about 0.508
        // and second 59 exactly 1.
        return (double)calendar.get(Calendar.SECOND) / 59d;
    }

    @Override
    public void doStart() {
        handler =new Handler();
        handler.removeCallbacks(update);
        handler.postDelayed(update, 500);
        pushValue(resolveValue());
    }

    @Override
    public void doStop() {
        handler.removeCallbacks(update);
    }

    @Override
    public double pullValue() {
        return resolveValue();
    }

}
