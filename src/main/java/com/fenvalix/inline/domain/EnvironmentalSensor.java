/*
 * Base for sensors backed by a hardware sensor. Subclasses pick the sensor type, and the first
 * value of each reading is scaled between getMin and getMax and pushed. doStart looks up the
 * default sensor of that type; if none exists it logs and returns without registering anything.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.fenvalix.common.logging.Logger;

public abstract class EnvironmentalSensor extends AbstractSensor {

    private android.hardware.SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener listener;

    /**
     * Last raw reading. It is 0 until the first event, so pullValue before any event scales 0.
     */
    protected double rawValue = 0;

    public EnvironmentalSensor(Context context) {
        super(context);
    }

    public abstract int getSersorType();

    @Override
    public void doStart() {

        sensorManager = (android.hardware.SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        sensor = sensorManager.getDefaultSensor(getSersorType());

        if (sensor == null) {
            Logger.logSevere("No sensor " + getClass().getSimpleName());
            return;
        }

        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Only values[0] is kept, which is the whole reading for single-value sensors such
                // as humidity.
                rawValue = event.values[0];
                pushValue(resolveValue());
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        // 30,000,000 microseconds requests a reading about every 30 seconds; the system treats the
        // rate as a hint.
        sensorManager.registerListener(listener, sensor, 30000000);

    }

    @Override
    public void doStop() {
        sensorManager.unregisterListener(listener, sensor);
    }

    @Override
    public double pullValue() {
        return resolveValue();
    }

    public double resolveValue() {
        // Linear and not clamped. With min 0 and max 100, a raw 45 gives 0.45, and readings
        // outside the range fall below 0 or above 1.
        double value = (rawValue - getMin()) / (getMax() - getMin());
        setValue(value);
        return value;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

}
