/*
 * Checks that the decoration and corner-radius lines read 1 as soon as they start, after fresh
 * Settings are installed.
 */
package com.fenvalix.inline.domain;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;

@RunWith(RobolectricTestRunner.class)
public class DecorationSensorTest {

	@Test
	public void decorationAndCornerRadiusLinesStayFull() {
		AppContext.getInstance().setSettings(new Settings(RuntimeEnvironment.getApplication()));
		assertLines(startLines(Line.Type.DECORATION, Line.Type.CORNER_RADIUS), 1, 1);
	}
}
