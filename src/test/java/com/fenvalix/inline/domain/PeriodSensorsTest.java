/*
 * Tests lines whose amounts build up in Settings over a day or a billing month: screen-on use,
 * steps and mobile data. The sensor tests drive events and the clock, then send a screen-on
 * broadcast before asserting the probes. The last test writes stale and current period markers
 * straight into the default shared preferences. It then checks that the Settings getters reset or
 * keep each amount, and that the billing month follows the billing day.
 */
package com.fenvalix.inline.domain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Lines counted per period in Settings: screen-on use, steps, daily and billing-month mobile data.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodSensorsTest {

	@Before
	public void freshSettings() {
		AppContext.getInstance().setSettings(new Settings(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Drains the main looper after the broadcast, so its handling is done before the caller
	 * asserts.
	 */
	static void screenOn() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stepsFromTheStepDetector() {
		Context app = RuntimeEnvironment.getApplication();
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
		shadowOf(sensors).addSensor(detector);
		BatterySensorsTest.Probe steps = startLines(Line.Type.STEP_COUNT).get(Line.Type.STEP_COUNT);
		ISensor sensor = AppContext.getInstance().getSensorManager().getSensor(Line.Type.STEP_COUNT);
		// Before the permission is granted, the sensor asks for activity recognition; afterwards
		// it returns null rather than an empty array.
		assertArrayEquals(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, sensor.requiresPermissions());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
		assertNull(sensor.requiresPermissions());

		// Each detector event with value 1 counts as one step: 3 steps of the 1000 maximum is
		// 0.003.
		for (int i = 0; i < 3; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1}).build());
		}
		screenOn();
		// 3 steps of 1000
		assertEquals(0.003, steps.value, 1e-9);
	}

	@Test
	@Config(instrumentedPackages = "com.fenvalix.inline.domain")
	public void useCountsScreenOnTimeOnly() {
		BatterySensorsTest.Probe use = startLines(Line.Type.USE).get(Line.Type.USE);
		// Use counts from startLines: 65 s on, 10 minutes off, then 5 s on, which is 65 + 5 = 70
		// s.
		idleMainLooper(65, TimeUnit.SECONDS);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleMainLooper(10, TimeUnit.MINUTES);
		screenOn();
		idleMainLooper(5, TimeUnit.SECONDS);
		screenOn();
		// 70 s of 60 minutes; the 10 minutes off are not counted
		assertEquals(70_000 / 3_600_000.0, use.value, 1e-9);
	}

	@Test
	public void mobileDataFromTrafficStats() {
		// -1 is what TrafficStats returns when a counter is unsupported.
		ShadowTrafficStats.setMobileRxBytes(-1);
		ShadowTrafficStats.setMobileTxBytes(-1);
		Map<Line.Type, BatterySensorsTest.Probe> lines = startLines(Line.Type.MOBILE_DATA, Line.Type.DAILY_MOBILE_DATA);
		// no mobile counters: nothing is added
		idleMainLooper(2, TimeUnit.MINUTES);
		screenOn();
		assertLines(lines, 0, 0);

		// Counters go from 1.5 MB to 4.5 MB between two polls. Only the 3 MB rise counts (2.5 MB
		// received plus 0.5 MB sent), not the 1.5 MB first seen: 3 / 1000 = 0.003 for the month
		// and 3 / 100 = 0.03 for the day.
		ShadowTrafficStats.setMobileRxBytes(1_000_000);
		ShadowTrafficStats.setMobileTxBytes(500_000);
		idleMainLooper(2, TimeUnit.MINUTES);
		ShadowTrafficStats.setMobileRxBytes(3_500_000);
		ShadowTrafficStats.setMobileTxBytes(1_000_000);
		idleMainLooper(2, TimeUnit.MINUTES);
		screenOn();
		// 3 MB of 1000 MB this month, of 100 MB today
		assertLines(lines, 0.003, 0.03);
	}

	@Test
	public void periodCountersResetWithTheirPeriod() {
		Settings settings = AppContext.settings();
		// The day markers and the daily data marker are stale, while the monthly marker is set to
		// the current billing month.
		PreferenceManager.getDefaultSharedPreferences(settings.getContext()).edit()
				.putString(Settings.KEY_DATA_USE_DAY, "20000101").putString(Settings.KEY_DATA_STEP_DAY, "20000101").putLong(Settings.KEY_DATA_USE_AMOUNT, 600_000).putLong(Settings.KEY_DATA_STEP_AMOUNT, 40)
				.putString(Settings.KEY_DATA_DAILY_MOBILE_DATA_MONTH, "20000101").putLong(Settings.KEY_DATA_DAILY_MOBILE_DATA_AMOUNT, 5_000_000)
				.putString(Settings.KEY_DATA_MOBILE_DATA_MONTH, settings.getMonth()).putLong(Settings.KEY_DATA_MOBILE_DATA_AMOUNT, 5_000_000).commit();
		// yesterday's day counters start again at 0, this month's data is kept
		assertEquals(0, settings.getUseAmount());
		assertEquals(0, settings.getStepAmount());
		assertEquals(0, settings.getDailyMobileDataUseAmount());
		assertEquals(5_000_000, settings.getMobileDataUseAmount());
		settings.addStep();
		// The use amount ends at 1000, not 1499, so the 499 call leaves no trace in it.
		settings.addUse(499);
		settings.addUse(1000);
		settings.addMobileDataUse(1_000_000);
		assertEquals(1, settings.getStepAmount());
		assertEquals(1000, settings.getUseAmount());
		// 5 000 000 kept from this month plus 1 000 000 added.
		assertEquals(6_000_000, settings.getMobileDataUseAmount());

		// before the billing day the billing month is still the previous one
		Calendar month = Calendar.getInstance();
		// With the billing day set to today, the billing month is this calendar month.
		settings.setBillingDay("" + month.get(Calendar.DAY_OF_MONTH));
		assertEquals(String.format("%1$tY%1$tm", month), settings.getMonth());
		// With the billing day set to tomorrow, the billing month is still the previous one.
		settings.setBillingDay("" + (month.get(Calendar.DAY_OF_MONTH) + 1));
		month.add(Calendar.MONTH, -1);
		assertEquals(String.format("%1$tY%1$tm", month), settings.getMonth());
		// The stored amount was marked with the month before the billing day moved, so it now
		// reads 0.
		assertEquals(0, settings.getMobileDataUseAmount());
	}
}
