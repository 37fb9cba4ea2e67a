package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskerSensorTest {

	@Test
	public void updateBroadcastTakesAPercentOrAFractionAndThePercentWins() {
		Application app = RuntimeEnvironment.getApplication();
		SensorProbe tasker = new SensorProbe(app, Line.Type.TASKER);
		app.sendBroadcast(new Intent(TaskerSensor.ACTION_UPDATE).putExtra(TaskerSensor.EXTRA_INT, 75));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.75, tasker.last(), 1e-6);
		app.sendBroadcast(new Intent(TaskerSensor.ACTION_UPDATE).putExtra(TaskerSensor.EXTRA_FLOAT, 0.3f));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.3, tasker.last(), 1e-6);
		app.sendBroadcast(new Intent(TaskerSensor.ACTION_UPDATE).putExtra(TaskerSensor.EXTRA_FLOAT, 0.9f).putExtra(TaskerSensor.EXTRA_INT, 20));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.2, tasker.last(), 1e-6);
	}
}
