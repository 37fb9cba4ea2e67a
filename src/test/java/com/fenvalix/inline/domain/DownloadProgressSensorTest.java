package com.fenvalix.inline.domain;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.fenvalix.inline.LineNotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressSensorTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void withoutNotificationAccessTheLineReadsRunningDownloads() {
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://example.com/a.zip"));
		manager.enqueue(request);
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		shadowOf(request).setBytesSoFar(25);
		shadowOf(request).setTotalSize(100);
		SensorProbe downloads = new SensorProbe(app, Line.Type.DOWNLOAD_PROGRESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.25, downloads.last(), 1e-9);

		// polled every second while downloading
		shadowOf(request).setBytesSoFar(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.5, downloads.last(), 1e-9);
		downloads.sensor.stop();
	}

	@Test
	public void progressOfUnknownLengthShowsHalf() {
		LineNotificationListenerService service = Robolectric.buildService(LineNotificationListenerService.class).create().get();
		shadowOf(service).addActiveNotification("com.example.store", 1, new Notification.Builder(app, "downloads").setProgress(0, 0, true).build());
		service.onListenerConnected();
		SensorProbe downloads = new SensorProbe(app, Line.Type.DOWNLOAD_PROGRESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.5, downloads.last(), 1e-9);
		downloads.sensor.stop();
		service.onListenerDisconnected();
	}
}
