package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clock, hour, seconds, week and moon phase lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockSensorsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshSettings() {
		AppContext.getInstance().setSettings(new Settings(app));
	}

	@Test
	@Config(instrumentedPackages = "com.fenvalix.inline.domain")
	public void clockHourAndSecondsFollowTheTimeOfDay() {
		// instrumented, the sensors' System.currentTimeMillis is Robolectric's clock, from 1970-01-01 00:00:00.100 UTC
		ShadowSystemClock.advanceBy(Duration.ofMillis((18 * 60 + 30) * 60_000L + 44_900L)); // 18:30:45
		Map<Line.Type, Probe> lines = startLines(Line.Type.CLOCK, Line.Type.HOUR_CLOCK, Line.Type.SECONDS);
		assertLines(lines, 1110 / 1440.0, 0.5, 45 / 59.0);

		// a minute's tick moves the clock and the hour; the seconds line polls every half second
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_500)); // 18:31:59.5
		assertLines(lines, 1111 / 1440.0, 31 / 60.0, 1.0);

		// a new time zone moves the clock and the hour
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
			assertLines(lines, 1 / 1440.0, 1 / 60.0, 1.0); // 00:01:59.5
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void weekClockAndMoonPhaseFollowTheDate() {
		// both read the JDK's Calendar, which keeps the real clock
		Map<Line.Type, Probe> lines = startLines(Line.Type.WEEK_CLOCK, Line.Type.MOON_PHASE);

		ZonedDateTime now = ZonedDateTime.now();
		DayOfWeek first = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
		ZonedDateTime weekStart = now.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(first));
		double weekPart = Duration.between(weekStart, now).toMillis() / (double) Duration.between(weekStart, weekStart.plusWeeks(1)).toMillis();
		assertEquals(weekPart, lines.get(Line.Type.WEEK_CLOCK).value, 1e-4);

		// new moon of 2024-01-11 11:57 UTC, synodic month 29.53 days: 0 at new moon, 1 at full moon
		double age = (System.currentTimeMillis() - 1704974220000L) / 86_400_000.0 % 29.530589;
		assertEquals((1 - Math.cos(2 * Math.PI * age / 29.530589)) / 2, lines.get(Line.Type.MOON_PHASE).value, 0.02);
	}
}
