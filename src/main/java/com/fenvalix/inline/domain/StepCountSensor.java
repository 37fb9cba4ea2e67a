/*
 * Counts steps from the platform step detector and reports the stored total as a fraction of
 * getMax(). Each detector event adds one step to the count held in AppContext.settings().
 * onSensorChanged pushes nothing, so readings come only through pullValue.
 */
package com.fenvalix.inline.domain;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.AppContext;

public class StepCountSensor extends AbstractSensor implements SensorEventListener {

    private android.hardware.SensorManager sensorManager;
    private Sensor stepDetector;

    public StepCountSensor(Context context) {
        super(context);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    private double resolveValue() {
           // If getMax() returns 10000, then 2500 stored steps give 0.25. Counts above the max
           // give more than 1, because nothing clamps the result.
           return (double) AppContext.settings().getStepAmount() / getMax();
    }

    @Override
    public void doStart() {
        sensorManager = (android.hardware.SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a step detector.
        stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        sensorManager.registerListener(this, stepDetector, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    @Override
    public void doStop() {
       sensorManager.unregisterListener(this, stepDetector);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The count is kept in settings, not in this object, so it is not reset by stop and start.
        AppContext.settings().addStep();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public double pullValue() {
        return resolveValue();
    }


    @Override
    public String[] requiresPermissions() {
        Logger.logInfo("Permission " + ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACTIVITY_RECOGNITION));

        // Requests ACTIVITY_RECOGNITION only on Android Q (API 29) and later, and only while it is
        // not granted. Null means no permission is needed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED
                ? new String[]{Manifest.permission.ACTIVITY_RECOGNITION} : null;

    }

}
