/*
 * Sets four stream volumes on the shadowed AudioManager and starts the four volume lines. It
 * checks that each line shows its volume divided by that stream's maximum. It then checks that a
 * change shows after one two-second poll and no longer shows once the sensor manager stops.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolumeSensorsTest {

	@Test
	public void eachVolumeLineShowsItsStreamAgainstItsMaximum() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setSettings(new Settings(app));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// maxima: ring, notification and alarm 7, music 15
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 7, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		Map<Line.Type, Probe> lines = startLines(Line.Type.RINGER_VOLUME, Line.Type.MEDIA_VOLUME, Line.Type.NOTIFICATION_VOLUME, Line.Type.ALARM_VOLUME);
		// The values are 3/7, 12/15 = 0.8, 7/7 = 1 and 0/7 = 0.
		assertLines(lines, 3 / 7f, 12 / 15f, 1, 0);

		// the lines poll every two seconds
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// Two seconds of looper time make one poll period.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertLines(lines, 3 / 7f, 12 / 15f, 1, 5 / 7f);

		// stopped, the lines poll no more
		AppContext.getInstance().getSensorManager().stop();
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The value is read from the sensor itself. It stays at 5/7 although the stream is now at
		// 7 of 7.
		assertEquals(5 / 7f, ((AbstractSensor) AppContext.getInstance().getSensorManager().getSensor(Line.Type.ALARM_VOLUME)).getValue(), 1e-6);
	}
}
