/*
 * Opens app-scheme URIs through the system's view-intent path and checks what the Tasker line
 * receives. open() resolves the intent against the manifest, runs UrlDispatchActivity and expects
 * it to finish at once. It then runs the main looper so the broadcast is delivered, and returns
 * the last broadcast sent. The test listens on the TASKER sensor and reads the most recent value
 * pushed.
 */
package com.fenvalix.inline;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenvalix.inline.domain.ISensor;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlDispatchActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent open(String uri) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Resolving through the package manager checks the manifest's intent filter, not only the
		// activity class.
		ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
		assertEquals(UrlDispatchActivity.class.getName(), target.activityInfo.name);
		assertTrue(Robolectric.buildActivity(UrlDispatchActivity.class, view).setup().get().isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The recorded broadcasts accumulate across calls, so the last one belongs to this open.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void appUriSetsTheTaskerLineByPercentOrFraction() {
		List<Double> values = new ArrayList<>();
		ISensor tasker = new SensorManager(app).getSensor(Line.Type.TASKER);
		tasker.addListener(new ISensor.ISensorListener() {
			public void update(double value) { values.add(value); }
			public void hintFlag(boolean status) { }
		});
		// The sensor is started before any URI is opened, so its listener gets every update.
		tasker.start();

		// value is a percent: 75 becomes 0.75. valuef is a fraction and is used as given.
		open("com.fenvalix.inline://update?value=75");
		assertEquals(0.75, values.get(values.size() - 1), 1e-6);
		open("com.fenvalix.inline://update?valuef=0.3");
		assertEquals(0.3, values.get(values.size() - 1), 1e-6);

		// numbers that do not parse are dropped, the broadcast still goes and the line keeps its value
		int pushed = values.size();
		// 7.5 is not a whole percent and abc is not a number, so both parameters are dropped.
		Intent sent = open("com.fenvalix.inline://update?value=7.5&valuef=abc");
		assertEquals("com.fenvalix.inline.ACTION_UPDATE", sent.getAction());
		assertFalse(sent.hasExtra("value") || sent.hasExtra("valuef"));
		// An unchanged count means no update reached the line at all, not even a zero.
		assertEquals(pushed, values.size());
	}
}
