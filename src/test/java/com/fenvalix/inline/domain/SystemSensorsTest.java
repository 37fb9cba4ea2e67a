/*
 * Feeds values to the alarm, bedtime, storage, CPU, memory, traffic and thermal sensors through
 * Robolectric shadows and checks the lines that startLines from BatterySensorsTest starts. After
 * changing a shadow, a test advances the main looper so the polling sensors read again. setUp
 * first binds fresh Settings to the AppContext singleton and makes AsyncTask work run on the
 * calling thread, so a reading lands within the idle call that caused it. Each test first checks
 * that a line reads 0 with no data.
 */
package com.fenvalix.inline.domain;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fenvalix.inline.context.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static com.fenvalix.inline.domain.PeriodSensorsTest.screenOn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Alarm and bedtime, storage, CPU, memory, traffic and thermal lines, run by LineService.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSensorsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// AppContext is a singleton that outlives the test's application, so it is bound to
		// Settings of this application before any line starts.
		AppContext.getInstance().setSettings(new com.fenvalix.inline.context.Settings(app));
		// the sensors read on an AsyncTask: run it at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void alarmAndBedtime() {
		// The expected values passed to assertLines follow the order in which the types are listed
		// here.
		Map<Line.Type, Probe> lines = startLines(Line.Type.ALARM, Line.Type.BEDTIME);
		assertArrayEquals(new String[]{"com.fenvalix.sleep.READ"}, AppContext.getInstance().getSensorManager().getSensor(Line.Type.ALARM).requiresPermissions());
		// no alarm set
		assertLines(lines, 0, 0);

		// the old next-alarm text when no alarm clock is set: 30 of 60 minutes passed
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED,
				"Mon " + new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 30 * 60000)));
		// Five seconds of looper time let the alarm line poll again. The text keeps only minutes,
		// so the time left is 29 to 30 minutes. That is up to 1/60 ≈ 0.017 off 0.5, inside the
		// 0.02 tolerance.
		idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0.5, lines.get(Line.Type.ALARM).value, 0.02);

		// an alarm clock in 8.5 hours: bedtime, 8 hours before, is 30 minutes away
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// 510 minutes is 8.5 hours, so bedtime, 8 hours before the alarm, is 30 minutes away.
		// BEDTIME shows this as 0.5, and ALARM, with the alarm so far off, as 0.
		alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 510 * 60000, null),
				PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
		idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, lines.get(Line.Type.ALARM).value, 1e-9);
		assertEquals(0.5, lines.get(Line.Type.BEDTIME).value, 1e-3);
	}

	@Test
	public void storage() {
		Map<Line.Type, Probe> lines = startLines(Line.Type.STORAGE, Line.Type.EXTERNAL_STORAGE);
		assertNull(AppContext.getInstance().getSensorManager().getSensor(Line.Type.STORAGE).requiresPermissions());
		// no volume stats: the lines stay at 0
		assertLines(lines, 0, 0);

		// registerStats takes total, free and available blocks: 25 of 100 free gives 0.25, and 150
		// of 200 on the first external files dir gives 0.75.
		ShadowStatFs.registerStats(app.getFilesDir(), 100, 25, 25);
		ShadowStatFs.registerStats(ContextCompat.getExternalFilesDirs(app, null)[0], 200, 150, 150);
		// A full minute of looper time, so the storage lines poll at least once after the stats
		// exist.
		idleMainLooper(60, TimeUnit.SECONDS);
		// the free share of each volume
		assertLines(lines, 0.25, 0.75);
	}

	@Test
	public void cpuAndMemory() {
		Map<Line.Type, Probe> lines = startLines(Line.Type.CPU, Line.Type.CPU_FREQ, Line.Type.MEMORY);
		assertEquals(0, lines.get(Line.Type.MEMORY).value, 1e-9);

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3 of 4 GB are in use: (total − available) / total = 0.75.
		memory.totalMem = 4_000_000_000L;
		memory.availMem = 1_000_000_000L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(0.75, lines.get(Line.Type.MEMORY).value, 1e-9);
		// the CPU lines read the fixed /sys frequency files of the machine: 0 where they are missing
		for (Line.Type cpu : new Line.Type[]{Line.Type.CPU, Line.Type.CPU_FREQ}) {
			// Only the range is checked, as these values depend on the host machine.
			assertTrue(lines.get(cpu).value >= 0 && lines.get(cpu).value <= 1);
		}
	}

	@Test
	public void uploadAndDownload() {
		// -1 is what TrafficStats reports for unsupported counters. It is set before the lines
		// start, so their first reading already finds none.
		ShadowTrafficStats.setTotalTxBytes(-1);
		ShadowTrafficStats.setTotalRxBytes(-1);
		Map<Line.Type, Probe> lines = startLines(Line.Type.UPLOAD, Line.Type.DOWNLOAD);
		idleMainLooper(2, TimeUnit.SECONDS);
		// no counters
		assertLines(lines, 0, 0);

		// The first sample is the baseline. The jump of 1,000,000,000 bytes on both counters sets
		// the peak, shown as 1. The next change, 250,000,000 up and 100,000,000 down, gives 0.25
		// and 0.1 of that peak. The largest value, 1,250,001,000, still fits in an int.
		int[] tx = {1000, 1_000_001_000, 1_250_001_000};
		int[] rx = {1000, 1_000_001_000, 1_100_001_000};
		for (int i = 0; i < 3; i++) {
			ShadowTrafficStats.setTotalTxBytes(tx[i]);
			ShadowTrafficStats.setTotalRxBytes(rx[i]);
			idleMainLooper(2, TimeUnit.SECONDS);
			if (i == 1) {
				// a burst sets the peak the next changes are measured against
				assertLines(lines, 1, 1);
			}
		}
		assertLines(lines, 0.25, 0.1);
	}

	@Test
	public void thermalState() {
		Probe thermal = startLines(Line.Type.THERMAL_STATE).get(Line.Type.THERMAL_STATE);
		assertEquals(0, thermal.value, 1e-9);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
		// The new status shows after screenOn, the helper from PeriodSensorsTest, with no looper
		// idling in this test.
		screenOn();
		// status 3 of 6
		assertEquals(0.5, thermal.value, 1e-9);
	}
}
