/*
 * Checks that the TASKER line takes its value from an ACTION_UPDATE broadcast. An int extra is
 * read as a percent and a float extra as a fraction, and when both are sent the int wins.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskerSensorTest {

	private void send(Intent update) {
		RuntimeEnvironment.getApplication().sendBroadcast(update);
		// Idling the main looper delivers the broadcast to the sensor's receiver before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateBroadcastTakesAPercentOrAFractionAndThePercentWins() {
		AppContext.getInstance().setSettings(new Settings(RuntimeEnvironment.getApplication()));
		Map<Line.Type, Probe> lines = startLines(Line.Type.TASKER);
		send(new Intent(TaskerSensor.ACTION_UPDATE).putExtra(TaskerSensor.EXTRA_INT, 75));
		assertLines(lines, 0.75);
		send(new Intent(TaskerSensor.ACTION_UPDATE).putExtra(TaskerSensor.EXTRA_FLOAT, 0.3f));
		assertLines(lines, 0.3f);
		// The 0.9 fraction is ignored: 20 percent gives 0.2.
		send(new Intent(TaskerSensor.ACTION_UPDATE).putExtra(TaskerSensor.EXTRA_FLOAT, 0.9f).putExtra(TaskerSensor.EXTRA_INT, 20));
		assertLines(lines, 0.2f);
	}
}
