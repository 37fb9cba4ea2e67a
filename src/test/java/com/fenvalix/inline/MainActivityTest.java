/*
 * Drives the app's start and MainActivity through Robolectric, checking settings, started
 * activities, service intents, dialogs and notifications after each user action. Setup resets the
 * BillingManager singleton by reflection, hands fresh settings to AppContext, grants notification
 * posting and overlay drawing, and resets the night mode. start() launches the activity and idles
 * the main looper. The helpers drain Robolectric's queues of started activities and services, so
 * each call sees only what happened since the previous one; tests call commands(null) to discard
 * the starts made at launch. Dialogs are found through ShadowDialog, either the latest one or,
 * among all shown, by message.
 */
package com.fenvalix.inline;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.fenvalix.common.error.ErrorReporter;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.billing.BillingManager;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.license.License;
import com.fenvalix.inline.promo.PromoEvent;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and its main screen (jobs J1 to J8), driven as the phone would: Robolectric creates
 * LineApplication and MainActivity is launched with the notification permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private Settings settings;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The singletons outlive an earlier test's application: bind them to this one.
		Field billing = BillingManager.class.getDeclaredField("instance");
		billing.setAccessible(true);
		billing.set(null, null);
		// A new Settings for this application, handed to AppContext so that code reaching settings
		// through it uses the same object.
		settings = new Settings(app);
		AppContext.getInstance().setSettings(settings);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ShadowSettings.setCanDrawOverlays(true);
		// Resets the process-wide night mode, which the theme test changes.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	private ActivityController<MainActivity> start() {
		// setup runs create, start, post-create and resume; idling then runs what the activity
		// posted to the main looper.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private static void choose(AlertDialog dialog, int item) {
		// Clicks the list row at that position, passing the position as the id too.
		dialog.getListView().performItemClick(null, item, item);
		idle();
	}

	/** The first started activity with the action, the activities before it dropped. */
	private Intent started(String action) {
		// Each call takes an intent off Robolectric's queue, so non-matching starts before the
		// match are lost; Objects.equals lets a null action match intents that have none, such as
		// explicit-component starts.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (Objects.equals(action, intent.getAction())) return intent;
		}
		return null;
	}

	/** The number of service starts carrying the command, the queue emptied. */
	private int commands(String command) {
		int n = 0;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			// A null command counts starts with no extras at all, the plain start; otherwise it
			// counts starts carrying that extra. Every recorded start is consumed either way.
			if (command == null ? intent.getExtras() == null : intent.hasExtra(command)) n++;
		}
		return n;
	}

	private String key(int position) {
		return settings.getLineKeyForPosition(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void appStartSetsUpChannelsLoggerSettingsLicenceBillingAndCrashReporter() {
		// an offset stored before the migration, read again by a new start of the app
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(Settings.HORIZONTAL_OFFSET_MIGRATION_DONE).apply();
		// With the migration flag removed, the stored 5 is read as 20 by the settings the new
		// start builds, and stays 20 when settings are rebuilt once more.
		settings.setNotchHorizontalOffset(5);
		// Cleared so that onCreate builds settings from storage.
		AppContext.getInstance().setSettings(null);
		((LineApplication) app).onCreate();

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The foreground channel has low importance and the warning channel high.
		assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("foreground").getImportance());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("warning").getImportance());
		assertEquals("POWERLINE", Logger.defaultTag);
		assertSame(app, AppContext.getInstance().getContext());
		assertEquals(20, AppContext.settings().getNotchHorizontalOffset());
		AppContext.getInstance().setSettings(null);
		assertEquals(20, AppContext.settings().getNotchHorizontalOffset());
		// A new install starts locked and without the pro purchase, and ErrorReporter becomes the
		// default uncaught-exception handler.
		assertTrue(License.getInstance().isLocked());
		assertFalse(BillingManager.getInstance(app).isProPurchased());
		assertSame(ErrorReporter.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void listShowsStoredLinesActiveAndInactiveApart() {
		settings.forceDefaults(key(0), Line.Type.CPU);
		settings.forceDefaults(key(1), Line.Type.MEMORY);
		// Inactive lines stay listed but greyed out: no summary, a hidden icon and the tertiary
		// title colour.
		settings.setActive(key(1), false);
		settings.forceDefaults(key(2), Line.Type.STORAGE);
		// Removed lines are not listed, which leaves three rows.
		settings.setRemoved(key(2), true);
		settings.forceDefaults(key(3), Line.Type.CLOCK);
		ListView list = start().get().getListView();

		assertEquals(3, list.getAdapter().getCount());
		// the first attach turned slot 0 back into the battery line
		View battery = list.getAdapter().getView(0, null, list);
		View memory = list.getAdapter().getView(1, null, list);
		View clock = list.getAdapter().getView(2, null, list);
		// Active rows show the type name, a summary of Top for the battery and Bottom for the
		// clock, and an icon drawn in the type's default colour.
		assertEquals("Battery", text(battery, R.id.title));
		assertEquals("Top", text(battery, R.id.summary));
		assertEquals("Bottom", text(clock, R.id.summary));
		assertEquals(Line.Type.CLOCK.getDefaultColor(), ((ShapeDrawable) ((ImageView) clock.findViewById(R.id.icon)).getDrawable()).getPaint().getColor());
		assertEquals(Line.Type.MEMORY.getName(app), text(memory, R.id.title));
		assertEquals(View.GONE, memory.findViewById(R.id.summary).getVisibility());
		assertEquals(View.INVISIBLE, memory.findViewById(R.id.icon).getVisibility());
		assertEquals(app.getColor(R.color.primary), ((TextView) battery.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(app.getColor(R.color.tertiary), ((TextView) memory.findViewById(R.id.title)).getCurrentTextColor());
	}

	@Test
	public void overlayPermissionDialogOpensTheSystemScreenAndResumeStartsTheService() {
		// Without the overlay permission, the activity's first dialog asks for it.
		ShadowSettings.setCanDrawOverlays(false);
		ActivityController<MainActivity> controller = start();
		AlertDialog permission = dialog();
		assertEquals(app.getString(R.string.draw_overlay_permission), ((TextView) permission.findViewById(android.R.id.message)).getText().toString());
		// The positive button opens the system overlay screen for this package, and no plain
		// service start has happened yet.
		click(permission, DialogInterface.BUTTON_POSITIVE);
		Intent screen = started(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		assertEquals("package:com.fenvalix.inline", screen.getDataString());
		assertEquals(0, commands(null));

		// back without the permission: asked again; then granted while the dialog is up
		controller.pause().resume();
		// Coming back without the permission shows the dialog again.
		AlertDialog again = dialog();
		assertTrue(again.isShowing());
		// Cancel, then back again: the same prompt shows again
		click(again, DialogInterface.BUTTON_NEGATIVE);
		controller.pause().resume();
		assertTrue(again.isShowing());
		// Posts the overlay warning notification, id 928, to check that a later grant removes it.
		MainActivity.showOverlayPermissionWarning(app);
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(928));
		// Once granted, the next resume dismisses the dialog, enables the service, starts it once
		// with a plain intent and cancels the warning.
		ShadowSettings.setCanDrawOverlays(true);
		controller.pause().resume();
		idle();
		assertFalse(again.isShowing());
		assertTrue(settings.isServiceEnabled());
		assertEquals(1, commands(null));
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(928));
	}

	@Test
	public void addLineOffersAllTypesAndOpensTheEditor() {
		MainActivity activity = start().get();
		// Drops the service starts made at launch.
		commands(null);
		activity.findViewById(R.id.fab).performClick();
		AlertDialog chooser = dialog();
		// The chooser lists one row per Line.Type value, 45 in all, with row 44 named after the
		// type of ordinal 44.
		assertEquals(45, chooser.getListView().getAdapter().getCount());
		assertEquals(Line.Type.values()[44].getName(app), chooser.getListView().getAdapter().getItem(44).toString());
		choose(chooser, Line.Type.CPU.ordinal());

		// Slot 0 holds the battery line, so the new CPU line goes to slot 1 as active, and one
		// update command is sent.
		Line line = settings.getLine(key(1));
		assertEquals(Line.Type.CPU, line.getType());
		assertTrue(line.isActive());
		assertEquals(1, commands(LineService.COMMAND_UPDATE));
		// The editor opens for the new slot with the type name as an extra, unlike a tap on an
		// existing row, which passes no type.
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(LineActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(key(1), editor.getStringExtra(Settings.KEY_SETTINGS_LINE_PREFIX));
		assertEquals("CPU", editor.getStringExtra(Settings.KEY_SETTINGS_LINE_TYPE));
	}

	@Test
	public void addLineStopsTrialUsersAtTwoAndEveryoneAtTen() {
		// With the battery in slot 0 and CPU in slot 1, the trial user already has two lines.
		settings.forceDefaults(key(1), Line.Type.CPU);
		MainActivity activity = start().get();
		activity.findViewById(R.id.fab).performClick();
		// A third choice shows the unlock message and leaves slot 2 marked as removed.
		choose(dialog(), 0);
		assertEquals(app.getString(R.string.message_unlock), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		assertTrue(settings.getLine(key(2)).isRemoved());

		// Filling slots 2 to 9 makes ten lines; the add button then only shows the maximum toast.
		for (int i = 2; i < 10; i++) settings.forceDefaults(key(i), Line.Type.CPU);
		activity.findViewById(R.id.fab).performClick();
		assertEquals(app.getString(R.string.message_max_indicator), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressRenamesReordersDuplicatesAndRemoves() {
		settings.forceDefaults(key(1), Line.Type.CPU);
		MainActivity activity = start().get();
		ListView list = activity.getListView();
		commands(null);

		// A long press on row 1 opens the line menu, where item 0 renames the line.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		choose(dialog(), 0);
		AlertDialog rename = dialog();
		// The EditText sits two levels inside the dialog's custom panel.
		EditText name = (EditText) ((ViewGroup) ((ViewGroup) rename.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getChildAt(0);
		// Surrounding spaces are trimmed before the name is saved.
		name.setText("  Processor  ");
		click(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Processor", settings.getLine(key(1)).getCustomName());
		assertEquals("Processor", ((Line) activity.getAdapter().getItem(1)).getName(app));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// Item 1 moves row 1 up, putting CPU first.
		choose(dialog(), 1);
		assertEquals(Line.Type.CPU, ((Line) activity.getAdapter().getItem(0)).getType());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 2 moves row 0 down, putting the battery line first again.
		choose(dialog(), 2);
		assertEquals(Line.Type.BATTERY, ((Line) activity.getAdapter().getItem(0)).getType());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Item 3 duplicates row 0; the copy is stored in slot 2.
		choose(dialog(), 3);
		assertEquals(3, activity.getAdapter().getCount());
		assertEquals(Line.Type.BATTERY, settings.getLine(key(2)).getType());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		// Item 4 removes row 2.
		choose(dialog(), 4);
		assertEquals(2, activity.getAdapter().getCount());
		// Each of the five actions sent one update command.
		assertEquals(5, commands(LineService.COMMAND_UPDATE));

		// A plain tap opens the editor for the slot without a type extra; started(null) finds it
		// because its intent has no action.
		list.performItemClick(null, 1, 1);
		Intent editor = started(null);
		assertEquals(key(1), editor.getStringExtra(Settings.KEY_SETTINGS_LINE_PREFIX));
		assertNull(editor.getStringExtra(Settings.KEY_SETTINGS_LINE_TYPE));
	}

	@Test
	public void optionsMenuOpensEachScreenAndStops() {
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		commands(null);
		// Each item is checked by the action of the activity it starts, which also drains the
		// starts before it.
		shadowOf(activity).clickMenuItem(R.id.menu_translate);
		assertEquals("https://docs.example/spreadsheets/translations/edit", started(Intent.ACTION_VIEW).getDataString());
		shadowOf(activity).clickMenuItem(R.id.menu_permission);
		assertEquals("package:com.fenvalix.inline", started(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION).getDataString());
		shadowOf(activity).clickMenuItem(R.id.menu_hide_notification);
		// The hide-notification item opens the settings of the foreground channel.
		assertEquals("foreground", started(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).getStringExtra(android.provider.Settings.EXTRA_CHANNEL_ID));
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=com.fenvalix.inline", started(Intent.ACTION_VIEW).getDataString());
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		assertEquals("message/rfc822", ((Intent) started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(activity).clickMenuItem(R.id.menu_report_bugs);
		// Bug reporting needs a confirmation, after which the mail's text includes enabled=true.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent report = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("crash-reports@mail.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("enabled=true"));

		shadowOf(activity).clickMenuItem(R.id.menu_accessibility);
		// Confirming the accessibility dialog opens the accessibility settings and stops
		// LineService; the next resume starts it again once.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(started(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
		assertNotNull(shadowOf(app).getNextStoppedService());
		controller.pause().resume();
		assertEquals(1, commands(null));

		// From here on Robolectric refuses to start activities that no app resolves, so the
		// translate item fails and a toast reports it.
		shadowOf(app).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.menu_translate);
		assertEquals(app.getString(R.string.error_start_activity), ShadowToast.getTextOfLatestToast());

		// Stop disables the service, stops it and finishes the activity.
		shadowOf(activity).clickMenuItem(R.id.menu_stop);
		assertFalse(settings.isServiceEnabled());
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertTrue(activity.isFinishing());

		// not idled: AppCompat and recreate() would both recreate the activity, which Robolectric can't do twice over
		shadowOf(activity).clickMenuItem(R.id.menu_theme);
		// Row 2 of the theme dialog is MODE_NIGHT_YES, which is saved in settings and applied
		// process-wide.
		dialog().getListView().performItemClick(null, 2, 2);
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, settings.getTheme());
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
	}

	/** Runs the main looper until the activity was started, while billing answers from its threads. */
	private Intent awaitStarted(String action) throws InterruptedException {
		// Up to 600 rounds of 50 ms, about 30 seconds, returning null if nothing matches.
		for (int i = 0; i < 600; i++) {
			idle();
			Intent intent = started(action);
			if (intent != null) return intent;
			// Sleeping gives billing's threads time to post their answer to the main looper.
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void trialBarBuysRatesAndShares() throws Exception {
		MainActivity activity = start().get();
		// Not purchased, so the trial bar is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_bar_parent).getVisibility());
		activity.findViewById(R.id.button_donate).performClick();
		// Donate waits for billing's answer before it opens a store page.
		assertEquals("market://details?id=com.fenvalix.inline.donate", awaitStarted(Intent.ACTION_VIEW).getDataString());
		activity.findViewById(R.id.button_rate).performClick();
		assertEquals("market://details?id=com.fenvalix.inline", started(Intent.ACTION_VIEW).getDataString());
		activity.findViewById(R.id.button_share).performClick();
		// Sharing offers plain text that ends with the app's store link.
		Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.fenvalix.inline"));
	}

	@Test
	public void trialBarShowsAStoredSaleAndHidesOncePaid() {
		long now = System.currentTimeMillis();
		// A stored promotion whose two times bracket now, with 30 shown on the donate button as
		// the sale percentage.
		settings.saveNextPromo(PromoEvent.fromString((now - 1000) + ";" + (now + 3600000) + ";30"));
		ActivityController<MainActivity> controller = start();
		Button donate = controller.get().findViewById(R.id.button_donate);
		assertEquals(app.getString(R.string.button_donate) + "\n" + app.getString(R.string.sale, "30%"), donate.getText().toString());
		// the amber sale background, not covered by the theme's tint
		assertNull(donate.getBackgroundTintList());

		// the purchase, set by the test
		app.getSharedPreferences("billing_prefs", 0).edit().putBoolean("is_pro_purchased", true).apply();
		controller.pause().resume();
		assertFalse(TrialFilter.getInstance().isTrial());
		assertEquals(View.GONE, controller.get().findViewById(R.id.trial_bar_parent).getVisibility());
	}

	private static List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(android.R.id.message);
			// Dialogs without a message view add an empty string, so the list keeps one entry per
			// shown dialog.
			messages.add(message == null ? "" : message.getText().toString());
		}
		return messages;
	}

	private static AlertDialog shown(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(android.R.id.message);
			// Matched by prefix, so a message that goes on past the given text still matches.
			if (text != null && text.getText().toString().startsWith(message)) return (AlertDialog) dialog;
		}
		return null;
	}

	@Test
	public void promosShowOnceEachThenTheRatingChainAndTheReviewRequest() throws Exception {
		// Five launches, with the install age and a notch set in between; across them the
		// new-version promo must show exactly once and the new-feature message twice.
		start();
		start();
		settings.save(Settings.KEY_INSTALL_TIME, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11));
		start();
		settings.setNotch(new Rect(500, 0, 580, 80));
		start();
		start();
		List<String> messages = messages();
		assertEquals(1, Collections.frequency(messages, app.getString(R.string.new_version_promo_message)));
		assertEquals(2, messages.stream().filter(m -> m.startsWith(app.getString(R.string.new_feature_message))).count());

		// the app has run for a while
		Field initTs = AppContext.class.getDeclaredField("initTs");
		initTs.setAccessible(true);
		long started = initTs.getLong(AppContext.getInstance());
		initTs.setLong(AppContext.getInstance(), 1);
		try {
			MainActivity activity = start().get();
			// The rating dialog's positive button reads Yes; accepting it and then the follow-up
			// opens the store page and records the rating as done.
			AlertDialog rating = dialog();
			assertEquals(app.getString(R.string.yes), rating.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			click(rating, DialogInterface.BUTTON_POSITIVE);
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals("market://details?id=com.fenvalix.inline", started(Intent.ACTION_VIEW).getDataString());
			assertTrue(settings.isRateDone());

			activity.showRatingDialog(settings);
			// Declining leads to a feedback prompt whose positive button opens a mailto chooser
			// and records the dislike.
			click(dialog(), DialogInterface.BUTTON_NEGATIVE);
			assertEquals(app.getString(R.string.feedback), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals("mailto", ((Intent) started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
			assertTrue(settings.isRateDislike());
			activity.showRatingDialog(settings);
			// The neutral button postpones: the next rating time is set in the future.
			click(dialog(), DialogInterface.BUTTON_NEUTRAL);
			assertTrue(settings.getRateLater() > System.currentTimeMillis());

			// done rating, long installed: the store's review is asked for and fails quietly
			settings.setRateDislike(false);
			settings.setRateLater(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5));
			settings.save(Settings.KEY_INSTALL_TIME, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(61));
			// Counting dialogs before the launch shows that no new one appears, and
			// getRateLaterPlayStore reads -1 afterwards.
			int before = ShadowDialog.getShownDialogs().size();
			start();
			// Advances a second so the review request can run and fail.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(before, ShadowDialog.getShownDialogs().size());
			assertEquals(-1, settings.getRateLaterPlayStore());
		} finally {
			initTs.setLong(AppContext.getInstance(), started);
		}
	}

	@Test
	public void pausedSnackbarTogglesAndTheFirstUseTourShows() {
		// Paused settings make the activity show a snackbar whose action sends one toggle command.
		settings.setPaused(true);
		MainActivity activity = start().get();
		commands(null);
		activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		assertEquals(1, commands(LineService.COMMAND_TOGGLE));

		// After 800 ms the first-use tour is the top child of the decor view.
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);
	}

	@Test
	public void linesThatNeedAccessAskForIt() {
		// A media-progress line needs notification access and a signal line needs the phone-state
		// permission.
		settings.forceDefaults(key(1), Line.Type.MEDIA_PROGRESS);
		settings.forceDefaults(key(2), Line.Type.SIGNAL);
		MainActivity activity = start().get();
		// Accepting the access dialog opens the listener settings, and the activity has also
		// requested READ_PHONE_STATE.
		click(shown(app.getString(R.string.notification_access_justification)), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(started("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		commands(null);
		// A denied result, -1, still sends one refresh command.
		activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
		assertEquals(1, commands(LineService.COMMAND_REFRESH));
	}
}
