/*
 * Robolectric tests for the notification listener that feeds the download-progress line, and for
 * how the app checks and asks for notification access. The first test builds the download sensor
 * with a listener of its own and connects the service by hand. It then drives the service with
 * shadow notifications, idling the main looper after each post or removal before reading the value
 * the sensor pushed. The other two tests write the secure setting that lists enabled listeners,
 * then check the static access check and the line editor's prompt against it.
 */
package com.fenvalix.inline;

import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.domain.ISensor;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineNotificationListenerServiceTest {

	/**
	 * Robolectric's test application; every notification, intent and setting in these tests goes
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private Notification download(int progress) {
		// Builds a notification whose progress bar has a max of 100 and the given current value,
		// the shape the download line is tested with.
		return new Notification.Builder(app, "downloads").setProgress(100, progress, false).build();
	}

	@Test
	public void connectedServiceTellsTheDownloadLineOfPostedAndRemovedNotifications() {
		// Binds AppContext to settings of this test's application before any sensor or the service
		// is built.
		AppContext.getInstance().setSettings(new com.fenvalix.inline.context.Settings(app));
		// A one-element array lets the anonymous listener store the last pushed value; NaN marks
		// that nothing has arrived yet.
		double[] line = {Double.NaN};
		// The sensor for the download line, from a SensorManager made for this application; its
		// listener records each update.
		ISensor downloads = new SensorManager(app).getSensor(Line.Type.DOWNLOAD_PROGRESS);
		downloads.addListener(new ISensor.ISensorListener() {
			public void update(double value) { line[0] = value; }
			public void hintFlag(boolean status) { }
		});
		downloads.start();
		LineNotificationListenerService service = Robolectric.buildService(LineNotificationListenerService.class).create().get();
		ShadowNotificationListenerService shadow = shadowOf(service);
		// Robolectric does not connect a listener service by itself, so the callback is called
		// directly; the companion's instance must then be this service.
		service.onListenerConnected();
		assertSame(service, LineNotificationListenerService.Companion.getInstance());

		// two downloads, weighted by size: 30 + 90 of 200
		shadow.addActiveNotification("com.example.store", 1, download(30));
		shadow.addActiveNotification("com.example.browser", 2, download(90));
		// The posted argument is null, so the expected 0.6 has to come from the active
		// notifications held by the shadow, not from the notification passed in.
		service.onNotificationPosted(null);
		// Runs queued main-thread work so an update delivered through the main looper has reached
		// line[0] before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.6, line[0], 1e-9);

		// Cancels the first active notification, the store's at 30, which leaves only the
		// browser's 90 of 100, hence 0.9.
		service.cancelNotification(service.getActiveNotifications()[0].getKey());
		service.onNotificationRemoved(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.9, line[0], 1e-9);

		// Disconnecting clears the companion instance and sends the line back to 0, checked after
		// idling for the same reason as above.
		service.onListenerDisconnected();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(LineNotificationListenerService.Companion.getInstance());
		assertEquals(0.0, line[0], 0);
		downloads.stop(); // leaves the service's listener list
	}

	@Test
	public void editorOfAMediaProgressLineAsksForAccessUntilGranted() {
		// Opens the line editor for slot config_line_1 with the media-progress type, the type
		// whose editor asks for notification access.
		Intent edit = new Intent(app, LineActivity.class).putExtra(com.fenvalix.inline.context.Settings.KEY_SETTINGS_LINE_PREFIX, "config_line_1")
				.putExtra(com.fenvalix.inline.context.Settings.KEY_SETTINGS_LINE_TYPE, Line.Type.MEDIA_PROGRESS.name());
		Robolectric.buildActivity(LineActivity.class, edit).setup();
		// With no access granted, setup shows an AlertDialog whose message is the access
		// justification.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.notification_access_justification), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Accepting the dialog must open the system's notification-listener settings screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

		// Clears the recorded dialogs so the next check sees only what the second launch shows.
		ShadowDialog.reset();
		// Grants access in the secure setting using the short component form; the relaunched
		// editor then shows no dialog.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.fenvalix.inline/.LineNotificationListenerService");
		Robolectric.buildActivity(LineActivity.class, edit).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void accessIsGrantedByTheFullOrShortComponentNameInTheSystemList() {
		// The secure setting that holds the enabled listeners as colon-separated component names.
		String key = "enabled_notification_listeners";
		// Nothing is written yet, so access is denied.
		assertFalse(LineNotificationListenerService.Companion.isNotificationAccessGranted(app));
		// This app's service is the second entry, in full package/class form, so a match anywhere
		// in the list counts.
		Settings.Secure.putString(app.getContentResolver(), key, "com.other/.Listener:com.fenvalix.inline/com.fenvalix.inline.LineNotificationListenerService");
		assertTrue(LineNotificationListenerService.Companion.isNotificationAccessGranted(app));
		// The short form, with the class relative to the package, is accepted too.
		Settings.Secure.putString(app.getContentResolver(), key, "com.fenvalix.inline/.LineNotificationListenerService");
		assertTrue(LineNotificationListenerService.Companion.isNotificationAccessGranted(app));
		// The same class name under another package is refused, so the check compares the package
		// as well.
		Settings.Secure.putString(app.getContentResolver(), key, "com.other/.LineNotificationListenerService");
		assertFalse(LineNotificationListenerService.Companion.isNotificationAccessGranted(app));
	}
}
