package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentalSensorsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors = shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

	private Sensor phoneSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	private void feed(Sensor sensor, float value) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value}).build(), sensor);
	}

	@Test
	public void readingsAreScaledBetweenTheLinesMinimumAndMaximum() {
		Sensor pressure = phoneSensor(Sensor.TYPE_PRESSURE);
		Sensor humidity = phoneSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		Sensor orientation = phoneSensor(Sensor.TYPE_ORIENTATION);
		SensorProbe barometerLine = new SensorProbe(app, Line.Type.BAROMETER);
		SensorProbe humidityLine = new SensorProbe(app, Line.Type.HUMIDITY);
		SensorProbe compassLine = new SensorProbe(app, Line.Type.COMPASS);
		feed(pressure, 1013f);
		feed(humidity, 40f);
		feed(orientation, 90f);
		// barometer from 800 to 1100 hPa, humidity in percent, compass 359 degrees down to 0
		assertEquals((1013 - 800) / 300.0, barometerLine.last(), 1e-6);
		assertEquals(0.4, humidityLine.last(), 1e-6);
		assertEquals(1 - 90 / 359.0, compassLine.last(), 1e-6);
	}

	@Test
	public void aPhoneWithoutTheSensorLeavesTheLineAtItsStart() {
		SensorProbe humidityLine = new SensorProbe(app, Line.Type.HUMIDITY);
		feed(phoneSensor(Sensor.TYPE_PROXIMITY), 5f);
		humidityLine.sensor.stop();
		assertEquals(0.0, humidityLine.last(), 0);
	}
}
