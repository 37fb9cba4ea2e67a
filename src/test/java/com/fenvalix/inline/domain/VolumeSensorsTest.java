package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolumeSensorsTest {

	@Test
	public void eachVolumeLineShowsItsStreamAgainstItsMaximum() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 7, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		SensorProbe ringer = new SensorProbe(app, Line.Type.RINGER_VOLUME);
		SensorProbe media = new SensorProbe(app, Line.Type.MEDIA_VOLUME);
		SensorProbe notification = new SensorProbe(app, Line.Type.NOTIFICATION_VOLUME);
		SensorProbe alarm = new SensorProbe(app, Line.Type.ALARM_VOLUME);
		assertEquals(3.0 / audio.getStreamMaxVolume(AudioManager.STREAM_RING), ringer.last(), 1e-6);
		assertEquals(12.0 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), media.last(), 1e-6);
		assertEquals(7.0 / audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), notification.last(), 1e-6);
		assertEquals(0.0, alarm.last(), 1e-6);

		// the lines poll every two seconds
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(5.0 / audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), alarm.last(), 1e-6);
	}
}
