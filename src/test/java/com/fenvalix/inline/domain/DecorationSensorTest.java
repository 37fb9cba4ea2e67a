package com.fenvalix.inline.domain;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DecorationSensorTest {

	@Test
	public void decorationAndCornerRadiusLinesStayFull() {
		Application app = RuntimeEnvironment.getApplication();
		SensorProbe decoration = new SensorProbe(app, Line.Type.DECORATION);
		SensorProbe corner = new SensorProbe(app, Line.Type.CORNER_RADIUS);
		assertEquals(1.0, decoration.last(), 0);
		assertEquals(1.0, corner.last(), 0);
	}
}
