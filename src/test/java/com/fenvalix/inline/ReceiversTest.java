/*
 * Checks which broadcasts lead to a start request for LineService, and that a started service
 * stops itself once the service is disabled. Both helpers deliver one broadcast and then pop the
 * next started-service intent from the shadow application. That intent is null when nothing asked
 * for a start. setUp gives each test the application and a Settings object; the tests switch the
 * service off through that object.
 */
package com.fenvalix.inline;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boot broadcasts go through the manifest's receivers. Robolectric registers those without their
 * data schemes, so the package-replaced broadcast is handed to the receiver directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private Application app;
	private Settings settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = LineServiceTest.settings(app);
	}

	private Intent replaced(String packageName) {
		// The receiver is built and called by hand with a package: URI. The test shows that only
		// this app's own package name in that URI leads to a start.
		new ReplacedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName)));
		// Reading the next started service consumes it, so each call sees only what this one
		// broadcast started.
		return shadowOf(app).getNextStartedService();
	}

	private Intent send(Intent broadcast) {
		app.sendBroadcast(broadcast);
		// The main looper must run before the check, or the manifest receivers would not yet have
		// handled the broadcast.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootAndUserForegroundStartTheServiceOnlyWhenEnabled() {
		assertEquals(LineService.class.getName(), send(new Intent(Intent.ACTION_BOOT_COMPLETED)).getComponent().getClassName());
		assertEquals(LineService.class.getName(), send(new Intent(Intent.ACTION_USER_FOREGROUND)).getComponent().getClassName());
		// A user moving to the background starts nothing.
		assertNull(send(new Intent(Intent.ACTION_USER_BACKGROUND)));

		settings.setServiceEnabled(false);
		// Once the service is disabled, a boot start is refused at the receiver.
		assertNull(send(new Intent(Intent.ACTION_BOOT_COMPLETED)));
	}

	@Test
	public void replacingThisPackageRestartsTheServiceWhichRunsOnlyWhenEnabled() {
		// A replaced broadcast for another package starts nothing.
		assertNull(replaced("com.other.app"));
		Intent start = replaced(app.getPackageName());
		assertEquals(LineService.class.getName(), start.getComponent().getClassName());

		// With the overlay permission granted, the disabled setting is left as the only reason for
		// the service to stop.
		ShadowSettings.setCanDrawOverlays(true);
		settings.setServiceEnabled(false);
		// The service is run with the intent the receiver produced, using flags 0 and start id 1.
		LineService service = Robolectric.buildService(LineService.class, start).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
