package com.fenvalix.inline.domain;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.fenvalix.inline.LineService;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.ui.LineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Battery lines: level, charging and discharging current, temperature in C and F, cycles and health,
 * each run by LineService from a line slot, fed through the battery broadcast and BatteryManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySensorsTest {

	/** Gets what LineService's LineView and DataPointListener get. */
	static class Probe implements ISensor.ISensorListener {
		double value = Double.NaN;
		boolean hint;
		public void update(double value) { this.value = value; }
		public void hintFlag(boolean status) { hint = status; }
	}

	/** Puts each type in a line slot with its defaults, lets LineService start them and listens beside its views. */
	static Map<Line.Type, Probe> startLines(Line.Type... types) {
		ShadowSettings.setCanDrawOverlays(true);
		for (int i = 0; i < types.length; i++) {
			AppContext.settings().handleDefaults(Settings.KEY_SETTINGS_LINE_PREFIX + (i + 1), types[i]);
		}
		return startService(types);
	}

	static Map<Line.Type, Probe> startService(Line.Type... types) {
		Robolectric.buildService(LineService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		Map<Line.Type, Probe> probes = new LinkedHashMap<>();
		for (Line.Type type : types) {
			probes.put(type, new Probe());
			AppContext.getInstance().getSensorManager().getSensor(type).addListener(probes.get(type));
		}
		return probes;
	}

	/** The values the lines got, in the order they were started. */
	static void assertLines(Map<Line.Type, Probe> lines, double... expected) {
		assertArrayEquals(expected, lines.values().stream().mapToDouble(p -> p.value).toArray(), 1e-9);
	}

	@Before
	public void freshSettings() {
		AppContext.getInstance().setSettings(new Settings(RuntimeEnvironment.getApplication()));
	}

	static Intent battery(int level, int status, int temperature, int health, int cycles) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_HEALTH, health)
				.putExtra(BatteryManager.EXTRA_CYCLE_COUNT, cycles);
	}

	@Test
	public void batteryBroadcastLines() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING, 257, BatteryManager.BATTERY_HEALTH_COLD, 250));
		Map<Line.Type, Probe> lines = startLines(Line.Type.BATTERY, Line.Type.BATTERYTEMP, Line.Type.BATTERYTEMP_F, Line.Type.BATTERY_CYCLES, Line.Type.BATTERY_HEALTH);

		AbstractSensor batterySensor = (AbstractSensor) AppContext.getInstance().getSensorManager().getSensor(Line.Type.BATTERY);
		assertTrue(batterySensor.getListeners().stream().anyMatch(l -> l instanceof LineView));
		assertTrue(batterySensor.getListeners().stream().anyMatch(l -> l instanceof DataPointListener));
		// 25.7 C counts as 25 of 100 C; 25.7 C is 78.26 F of 212 F; 250 of 1000 cycles; cold is 0.8
		assertLines(lines, 0.45, 0.25, 78.26 / 212, 0.25, 0.8);

		app.sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 300, BatteryManager.BATTERY_HEALTH_DEAD, 500));
		shadowOf(Looper.getMainLooper()).idle();
		assertLines(lines, 0.8, 0.3, 86.0 / 212, 0.5, 0.1);
	}

	@Test
	public void withoutBatteryBroadcastEachLineStartsAtItsFallback() {
		Map<Line.Type, Probe> lines = startLines(Line.Type.BATTERY, Line.Type.BATTERYTEMP, Line.Type.BATTERYTEMP_F, Line.Type.BATTERY_CYCLES, Line.Type.BATTERY_HEALTH);
		// a missing temperature reads -1, -0.1 C or 31.82 F
		assertLines(lines, 1, 0, 31.82 / 212, 0, 1);
	}

	@Test
	public void lineMaxScalesTheValue() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING, 257, BatteryManager.BATTERY_HEALTH_GOOD, 1));
		Line.Type[] types = {Line.Type.BATTERY, Line.Type.BATTERYTEMP, Line.Type.MEMORY};
		for (int i = 0; i < types.length; i++) {
			AppContext.settings().handleDefaults(Settings.KEY_SETTINGS_LINE_PREFIX + (i + 1), types[i]);
			RuntimeEnvironment.getApplication().getSharedPreferences(Settings.KEY_SETTINGS_LINE_PREFIX + (i + 1), Context.MODE_PRIVATE)
					.edit().putString(Settings.KEY_SETTINGS_LINE_MAX, "0.5").commit();
		}
		Map<Line.Type, Probe> lines = startService(types);
		// the line's max multiplies the type's base max: 45 % of 50 %, 25 C of 50 C
		assertEquals(0.9, lines.get(Line.Type.BATTERY).value, 1e-9);
		assertEquals(0.5, lines.get(Line.Type.BATTERYTEMP).value, 1e-9);
		// a type without a base max keeps the sensor's own range
		assertEquals(1, ((AbstractSensor) AppContext.getInstance().getSensorManager().getSensor(Line.Type.MEMORY)).getMax(), 1e-9);
	}

	@Test
	public void chargingAnimationOwnsTheValueUntilUnplugged() {
		Context app = RuntimeEnvironment.getApplication();
		AppContext.settings().save(Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE, Settings.CHARGING_ANIMATION_FILL);
		app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 250, BatteryManager.BATTERY_HEALTH_GOOD, 1));
		Probe battery = startLines(Line.Type.BATTERY).get(Line.Type.BATTERY);

		app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 250, BatteryManager.BATTERY_HEALTH_GOOD, 1));
		idleMainLooper(120, TimeUnit.MILLISECONDS);
		// fills from the level upward in 0.02 steps every 50 ms
		assertEquals(0.56, battery.value, 1e-9);
		idleMainLooper(1200, TimeUnit.MILLISECONDS);
		assertTrue(battery.value > 0.5);

		app.sendStickyBroadcast(battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, 250, BatteryManager.BATTERY_HEALTH_GOOD, 1));
		idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(0.6, battery.value, 1e-9);
		assertFalse(battery.hint);

		// the lines stopped while charging: the animation stops with them
		app.sendStickyBroadcast(battery(60, BatteryManager.BATTERY_STATUS_CHARGING, 250, BatteryManager.BATTERY_HEALTH_GOOD, 1));
		idleMainLooper(120, TimeUnit.MILLISECONDS);
		AbstractSensor sensor = (AbstractSensor) AppContext.getInstance().getSensorManager().getSensor(Line.Type.BATTERY);
		AppContext.getInstance().getSensorManager().stop();
		double stopped = sensor.getValue();
		idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(stopped, sensor.getValue(), 1e-9);
	}

	@Test
	public void batteryCurrentLines() {
		Context app = RuntimeEnvironment.getApplication();
		Map<Line.Type, Probe> lines = startLines(Line.Type.CHARGING_SPEED, Line.Type.DISCHARGING_SPEED);
		// no current reported: both lines read 0
		assertLines(lines, 0, 0);

		BatteryManager batteryManager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
		shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, -500_000);
		idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// -500 mA of 4000 mA charging, 500 mA of 1000 mA discharging
		assertLines(lines, -0.125, 0.5);

		// without an average the instant current is averaged over the last eight samples
		shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, 0);
		shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 1_200_000);
		idleMainLooper(15, TimeUnit.SECONDS);
		assertLines(lines, 0.3, 0);
	}
}
