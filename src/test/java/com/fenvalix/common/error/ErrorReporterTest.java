/*
 * Robolectric test of bug reporting: a crash on a background thread must appear in the next report
 * dialog of the main screen, go into the mail intent when the report is sent, and then drop out of
 * later reports. The report helper opens the dialog through the menu and reads its message.
 */
package com.fenvalix.common.error;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.R;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** AppContext outlives each test's app: the app is to keep its lines in this one's settings. */
	@Before
	public void setUp() {
		AppContext.getInstance().setSettings(new Settings(app));
	}

	/**
	 * Clicks the report menu item, idles the main looper so the dialog is shown, and returns the
	 * text of the newest dialog's message view.
	 */
	private static String report(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_report_bugs);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void anUncaughtExceptionIsSentInTheNextReport() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash under test");
		});
		crashing.start();
		// join waits for the thread to die, so its exception has been handled before the activity
		// is built.
		crashing.join();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String report = report(activity);
		// Each part is checked on its own, so a failure names the part that is missing.
		for (String part : new String[]{"crash under test", "PowerLine 6.1 (243)", Build.MODEL, "type=BATTERY"}) {
			assertTrue(part, report.contains(part));
		}
		while (shadowOf(app).getNextStartedActivity() != null) ; // the permission request of the start
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started activity carries the mail intent as its EXTRA_INTENT extra, the way a
		// chooser intent does.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("crash under test"));

		assertFalse("a sent error is not offered again", report(activity).contains("crash under test"));
	}
}
