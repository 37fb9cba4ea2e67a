/*
 * Feeds single-value events through Robolectric's shadow sensor manager. It checks how the
 * barometer, humidity and compass lines map raw readings into 0..1. It also checks that a line
 * with no matching phone sensor stays at 0.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Map;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentalSensorsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors = shadowOf((android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

	@Before
	public void freshSettings() {
		AppContext.getInstance().setSettings(new Settings(app));
	}

	/**
	 * Creates a shadow hardware sensor of the given type and registers it with the manager, so
	 * lookups by that type return it.
	 */
	private Sensor phoneSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	private void feed(Sensor sensor, float value) {
		// Delivers a one-value event to the listeners registered for that sensor.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value}).build(), sensor);
	}

	@Test
	public void readingsAreScaledBetweenTheLinesMinimumAndMaximum() {
		Sensor pressure = phoneSensor(Sensor.TYPE_PRESSURE);
		Sensor humidity = phoneSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		Sensor orientation = phoneSensor(Sensor.TYPE_ORIENTATION);
		Map<Line.Type, Probe> lines = startLines(Line.Type.BAROMETER, Line.Type.HUMIDITY, Line.Type.COMPASS);
		// Worked through: (1013 − 800) / 300 = 0.71; 40 percent is 0.4; 1 − 90 / 359 ≈ 0.749.
		feed(pressure, 1013f);
		feed(humidity, 40f);
		feed(orientation, 90f);
		// barometer from 800 to 1100 hPa, humidity in percent, compass 359 degrees down to 0
		assertLines(lines, (1013 - 800) / 300.0, 0.4, 1 - 90 / 359.0);
	}

	@Test
	public void aPhoneWithoutTheSensorLeavesTheLineAtItsStart() {
		// No humidity sensor was added before the line started, so the line has nothing to listen
		// to.
		Map<Line.Type, Probe> lines = startLines(Line.Type.HUMIDITY);
		// A proximity reading is of another type and must not reach the humidity line.
		feed(phoneSensor(Sensor.TYPE_PROXIMITY), 5f);
		AppContext.getInstance().getSensorManager().stop();
		assertLines(lines, 0);
	}
}
