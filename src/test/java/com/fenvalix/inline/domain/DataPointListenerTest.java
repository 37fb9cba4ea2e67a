/*
 * Checks how readings become stored data points and how the store thins and trims them. One test
 * runs the line service for twelve simulated minutes on a fixed battery broadcast, then opens the
 * chart activity on the stored points. The others call the Settings point methods directly to
 * check the once-a-minute limit and the age limits for pro and trial users. Every test starts six
 * days into Robolectric's clock, so points up to five days old still have positive times.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.fenvalix.inline.ChartActivity;
import com.fenvalix.inline.ChartActivityTest;
import com.fenvalix.inline.LineService;
import com.fenvalix.inline.R;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.achartengine.GraphicalView;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's own classes are instrumented here, so that their System.currentTimeMillis follows
 * Robolectric's clock (SystemClock.uptimeMillis), which these tests move; it starts near 1970.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenvalix.inline")
public class DataPointListenerTest {

	/**
	 * Settings key of the first line; every test stores and reads its points under it.
	 */
	private static final String KEY = "config_line_1";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startTheClockSixDaysIn() {
		ShadowSystemClock.advanceBy(Duration.ofDays(6));
	}

	/**
	 * Sorts with DataPoint's own ordering, so indexes are stable whatever order the store returns.
	 */
	private List<DataPoint> storedPoints() {
		List<DataPoint> points = AppContext.settings().getDataPoints(app, KEY);
		Collections.sort(points);
		return points;
	}

	@Test
	public void theRunningServiceRecordsValuesThatTheChartDraws() {
		ShadowSettings.setCanDrawOverlays(true);
		AppContext.settings().handleDefaults(KEY, Line.Type.BATTERY);
		Robolectric.buildService(LineService.class).create();
		for (int minute = 0; minute <= 11; minute++) {
			// Level 40 of scale 100 is 0.4. Because the broadcast is sticky, a receiver
			// registering later also gets it.
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
			// Twelve one-minute steps, 12 minutes in all, pass two five-minute marks, at 5 and 10
			// minutes, hence two points.
			ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		}
		// One averaged point each five minutes; the second window holds only the fed value.
		assertEquals(2, storedPoints().size());
		assertEquals(0.4f, storedPoints().get(1).value, 0.001f);

		// The line key travels as an extra, so the chart draws the points stored under it.
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent(app, ChartActivity.class).putExtra(Settings.KEY_SETTINGS_LINE_PREFIX, KEY)).setup().get();
		assertEquals(View.GONE, chart.findViewById(R.id.no_data).getVisibility());
		assertTrue(((ViewGroup) chart.findViewById(R.id.chart)).getChildAt(0) instanceof GraphicalView);
	}

	@Test
	public void storesAtMostOnePointAMinute() {
		long now = SystemClock.uptimeMillis();
		AppContext.settings().addDataPoint(app, KEY, new DataPoint(now, 0.1f));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
		AppContext.settings().addDataPoint(app, KEY, new DataPoint(now + 59000, 0.2f));
		// A point 59 s after the last one leaves the store at one point.
		assertEquals(1, storedPoints().size());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		AppContext.settings().addDataPoint(app, KEY, new DataPoint(now + 60000, 0.3f));
		// At exactly 60 s a second point is kept, so a full minute is enough.
		assertEquals(0.3f, storedPoints().get(1).value, 0);
	}

	@Test
	public void dropsPointsPastFiveDaysOrPastFourHoursForATrialUser() throws JSONException {
		long now = SystemClock.uptimeMillis();
		// Just past and just within five days, then just past and just within four hours.
		List<DataPoint> old = Arrays.asList(new DataPoint(now - Duration.ofDays(5).plusSeconds(1).toMillis(), 0.1f), new DataPoint(now - Duration.ofDays(5).minusMinutes(1).toMillis(), 0.2f),
				new DataPoint(now - Duration.ofHours(4).plusMinutes(1).toMillis(), 0.3f), new DataPoint(now - Duration.ofHours(4).minusMinutes(1).toMillis(), 0.4f));

		// Pro user: only the point more than five days old is dropped; the one a minute inside
		// five days stays.
		ChartActivityTest.setPro(app, true);
		AppContext.settings().saveDataPoints(app, KEY, old);
		AppContext.settings().addDataPoint(app, KEY, new DataPoint(now, 0.5f));
		// Compared as strings; the appended now + "@0.5" matches the time@value form that
		// DataPoint's toString gives.
		assertEquals(Arrays.asList(old.get(1), old.get(2), old.get(3), now + "@0.5").toString(), storedPoints().toString());

		ChartActivityTest.setPro(app, false);
		AppContext.settings().saveDataPoints(app, KEY, old);
		AppContext.settings().addDataPoint(app, KEY, new DataPoint(now, 0.5f));
		// Trial user: only the point a minute inside four hours survives beside the new one.
		assertEquals(Arrays.asList(old.get(3), now + "@0.5").toString(), storedPoints().toString());
	}
}
