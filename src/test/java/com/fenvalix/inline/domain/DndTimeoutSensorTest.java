/*
 * Checks the do-not-disturb line. While the interruption filter is in priority mode, the line
 * grows with the minutes passed against its 60-minute maximum. Once the filter is back to all and
 * the change broadcast is delivered, the line falls to 0. The domain package is instrumented so
 * the sensor's clock moves with the idled looper.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DndTimeoutSensorTest {

	@Test
	@Config(instrumentedPackages = "com.fenvalix.inline.domain") // its clock is Robolectric's
	public void lineGrowsWithDndMinutesAgainstTheLinesMaximumAndDropsWhenDndEnds() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setSettings(new Settings(app));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Priority mode is set before the line starts, so the counted minutes begin at startLines.
		notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
		Map<Line.Type, Probe> lines = startLines(Line.Type.DND_TIMEOUT);

		// 15 of the line's 60 minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		// 15 / 60 = 0.25.
		assertEquals(0.25, lines.get(Line.Type.DND_TIMEOUT).value, 1e-4);

		notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
		// The sensor reacts to the broadcast, not to the filter change alone, so the broadcast is
		// sent and the looper drained.
		app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertLines(lines, 0);
	}
}
