/*
 * Base for sensors that produce one double reading and push it to listeners. Subclasses supply
 * doStart and doStop, a pullValue read, and isAsync, which decides whether that read runs on an
 * AsyncTask or inline. start calls doStart, marks the sensor started, takes an immediate reading,
 * and schedules a self-reposting runnable when the subclass timeout is at least 1000 ms. pushValue
 * drops NaN, stores the value and notifies listeners, while stop clears listeners and cancels
 * polling.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractSensor implements ISensor {

    private double value = 0;
    private boolean started = false;
    private double max = 1;
    private double min = 0;

    private int typeId = 0x1;

    private Context context;
    private Handler handler;

    private Set<ISensorListener> listeners = new HashSet<ISensorListener>();

    /**
     * Takes a reading and reposts itself after the timeout, and it stops rescheduling once
     * isAutoUpdating returns false.
     */
    Runnable autoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAutoUpdating()) {
                update();
                handler.postDelayed(autoUpdateRunnable, getAutoUpdatingTimeout());
            }
        }
    };

    public AbstractSensor(Context context) {
        this.context = context;
        // A no-argument Handler binds to the constructing thread's Looper, so sensors must be
        // built on a thread that has one.
        this.handler = new Handler();
    }

    @Override
    public void addListener(ISensorListener listener) {
        listeners.add(listener);
        // A new listener is sent the current value at once, which is 0 if nothing has been pushed
        // yet.
        listener.update(getValue());
    }

    public Context getContext() {
        return context;
    }

    public Set<ISensorListener> getListeners() {
        return listeners;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public double getValue() {
        return value;
    }

    /**
     * -1 disables auto-updating, and subclasses override this with a period in milliseconds.
     */
    public int getAutoUpdatingTimeout() {
        return -1;
    }

    public boolean isAutoUpdating() {
        // A period of 500 returns false and a period of 1000 returns true.
        return getAutoUpdatingTimeout() >= 1000;
    }

    public boolean isStarted() {
        return started;
    }

    public void pushValue(double newValue) {
        // A NaN reading is dropped, so the previous value and the listeners stay unchanged.
        if (!Double.isNaN(newValue)) {
                setValue(newValue);
                updateListeners();
        }
    }

    @Override
    public void removeListener(ISensorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMax(double max) {
        this.max = max;
    }

    @Override
    public void setMin(double min) {
        this.min = min;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public void start() {
        if (!isStarted()) {
            doStart();
            // started must be true before update, because update does nothing unless the sensor is
            // started.
            started = true;
            update();
            // Any pending post is removed first, so at most one polling chain runs.
            handler.removeCallbacks(autoUpdateRunnable);
            if (isAutoUpdating()) {
                handler.post(autoUpdateRunnable);
            }
        }
    }

    @Override
    public String[] requiresPermissions() {
        return null;
    }

    @Override
    public void stop() {
        if (isStarted()) {
            // Listeners are dropped on stop, so they must be added again after a restart.
            listeners.clear();
            doStop();
            started = false;
            handler.removeCallbacks(autoUpdateRunnable);
        }
    }

    @Override
    public void update() {
        if (isStarted()) {
            // In async mode pullValue runs on a background thread, and the result arrives through
            // onPostExecute on the main thread.
            if (isAsync()) {
                AsyncTask<Void, Void, Double> task = new AsyncTask<Void, Void, Double>() {

                    @Override
                    protected Double doInBackground(Void... params) {
                        return pullValue();
                    }

                    protected void onPostExecute(Double result) {
                        pushValue(result);
                    };

                };
                task.execute();
            } else {
                // In sync mode the read runs on the calling thread.
                pushValue(pullValue());
            }
        }
    }

    public void updateListeners() {
        // The listeners are kept in a HashSet, so the order in which they are notified is not
        // defined.
        for (ISensorListener listener : listeners) {
            listener.update(getValue());
        }
    }

    public abstract boolean isAsync();

    public abstract double pullValue();

    public abstract void doStop();

    public abstract void doStart();

}
