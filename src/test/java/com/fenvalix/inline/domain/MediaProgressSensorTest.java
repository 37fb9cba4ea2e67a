/*
 * Checks the media-progress line. It starts at 0 and finds a controller added to the shadow
 * session manager on its three-second poll. It then shows position over duration. After a
 * playing-state callback, the line moves the position on with elapsed time, and the sensor's
 * isPlaying must turn true.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaProgressSensorTest {

	@Test
	public void lineShowsThePlayingSessionsPositionInItsTrack() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setSettings(new Settings(app));
		Map<Line.Type, Probe> lines = startLines(Line.Type.MEDIA_PROGRESS);
		assertLines(lines, 0);

		// a paused session at 90 of 180 s, found on the next three-second poll
		MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
		// Duration and position are in milliseconds: 90 000 of 180 000 gives 0.5.
		shadowOf(player).setMetadata(new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, 180_000).build());
		shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 90_000, 1f).build());
		// The controller is added only after the line started, so only the next poll can find it.
		shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertLines(lines, 0.5);

		// playing, the position runs on with the clock: 18 s later it is at 108 of 180 s
		shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 90_000, 1f).build());
		// 90 + 18 = 108 s, and 108 / 180 = 0.6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
		// The cast reaches isPlaying, which only the concrete sensor exposes.
		assertTrue(((MediaProgressSensor) AppContext.getInstance().getSensorManager().getSensor(Line.Type.MEDIA_PROGRESS)).isPlaying());
		assertEquals(0.6, lines.get(Line.Type.MEDIA_PROGRESS).value, 1e-4);
	}
}
