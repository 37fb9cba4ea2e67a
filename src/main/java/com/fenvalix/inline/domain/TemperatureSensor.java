/*
 * Pushes ambient temperature readings, scaled down by 100, each time the platform's default
 * ambient-temperature sensor reports. pullValue does not query the sensor; it returns getValue().
 * The sensor is looked up once, in the constructor.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class TemperatureSensor extends AbstractSensor implements SensorEventListener {

	private android.hardware.SensorManager sensorManager;
	private Sensor tempSensor;
        private double max;
	
	public TemperatureSensor(Context context) {
		super(context);
		sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without an ambient-temperature sensor.
		tempSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
	}

	@Override
	public boolean isAsync() {
		return false;
	}

	@Override
	public void doStart() {
		sensorManager.registerListener(this, tempSensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public void doStop() {
		sensorManager.unregisterListener(this);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is in degrees Celsius, so 23.5 °C pushes 0.235.
		pushValue(event.values[0] / 100d);
	}

	@Override
	public double pullValue() {
		return getValue();
	}
}
