package com.fenvalix.inline.domain;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DndTimeoutSensorTest {

	@Test
	@Config(instrumentedPackages = "com.fenvalix.inline.domain") // its clock is Robolectric's
	public void lineGrowsWithDndMinutesAgainstTheLinesMaximumAndDropsWhenDndEnds() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
		SensorProbe dnd = new SensorProbe(app, Line.Type.DND_TIMEOUT);

		// 15 of the line's 60 minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertEquals(0.25, dnd.last(), 1e-9);

		notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
		app.sendBroadcast(new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.0, dnd.last(), 0);
	}
}
