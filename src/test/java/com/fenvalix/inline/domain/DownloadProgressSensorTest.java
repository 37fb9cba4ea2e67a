/*
 * Tests the download-progress line from two sources. Without notification access it reads running
 * downloads from the download manager and polls them each second. With the notification listener
 * connected, an indeterminate progress notification makes it show half. Each test stops the sensor
 * manager at its end so that no poll or listener outlives it.
 */
package com.fenvalix.inline.domain;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.fenvalix.inline.LineNotificationListenerService;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import static com.fenvalix.inline.domain.BatterySensorsTest.Probe;
import static com.fenvalix.inline.domain.BatterySensorsTest.assertLines;
import static com.fenvalix.inline.domain.BatterySensorsTest.startLines;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressSensorTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshSettings() {
		AppContext.getInstance().setSettings(new Settings(app));
	}

	@Test
	public void withoutNotificationAccessTheLineReadsRunningDownloads() {
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://example.com/a.zip"));
		manager.enqueue(request);
		// Status and byte counts are set on the shadow request after enqueueing; 25 of 100 bytes
		// gives 0.25.
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		shadowOf(request).setBytesSoFar(25);
		shadowOf(request).setTotalSize(100);
		Map<Line.Type, Probe> lines = startLines(Line.Type.DOWNLOAD_PROGRESS);
		assertLines(lines, 0.25);

		// polled every second while downloading
		shadowOf(request).setBytesSoFar(50);
		// The one-second poll picks up 50 of 100 bytes, giving 0.5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertLines(lines, 0.5);
		AppContext.getInstance().getSensorManager().stop();
	}

	@Test
	public void progressOfUnknownLengthShowsHalf() {
		LineNotificationListenerService service = Robolectric.buildService(LineNotificationListenerService.class).create().get();
		// setProgress(0, 0, true) marks the progress indeterminate, with no known length.
		shadowOf(service).addActiveNotification("com.example.store", 1, new Notification.Builder(app, "downloads").setProgress(0, 0, true).build());
		// Called by hand, since Robolectric does not bind the listener, so the service takes in
		// its active notifications.
		service.onListenerConnected();
		assertLines(startLines(Line.Type.DOWNLOAD_PROGRESS), 0.5);
		// leaves the service's listener list
		AppContext.getInstance().getSensorManager().stop();
		// Disconnects only after the sensor manager has stopped.
		service.onListenerDisconnected();
	}
}
