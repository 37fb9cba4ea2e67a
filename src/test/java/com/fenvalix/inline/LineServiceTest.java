/*
 * Robolectric tests for LineService, which draws each active line as an overlay window, starts the
 * line's sensor and keeps a foreground notification. The static helpers store lines in settings
 * the way the editor does and are reused by other test classes. Each test creates and starts the
 * service with a real intent. Later commands go through the app's own static starters and are
 * handed back to the same controller by deliver, and both start and deliver idle the main looper
 * before anything is checked. Results are read from the shadow window manager's views, the
 * sensors' listener lists, the foreground notification and the shadow alarm manager.
 */
package com.fenvalix.inline;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.AbstractSensor;
import com.fenvalix.inline.domain.DataPointListener;
import com.fenvalix.inline.domain.ISensor;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.ui.LineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineServiceTest {

	private Application app;
	private Settings settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = settings(app);
		// Overlays are allowed unless a test turns this off; the service then draws only when an
		// accessibility service is connected, as the later tests show.
		ShadowSettings.setCanDrawOverlays(true);
	}

	/** AppContext outlives each test's application: it gets the settings of this one. */
	public static Settings settings(Application app) {
		AppContext.getInstance().setSettings(null);
		AppContext.getInstance().init(app);
		// Returns the settings AppContext now holds, so the test and the service share one
		// instance.
		return AppContext.settings();
	}

	/** Stores an active line of the given type in a slot, as the editor saves it. */
	public static Line line(Settings settings, int slot, Line.Type type) {
		// Reads whatever the slot holds, then overwrites the key, the type and both flags, so
		// earlier content of the slot does not matter.
		Line line = settings.getLine(Settings.KEY_SETTINGS_LINE_PREFIX + slot);
		line.setKey(Settings.KEY_SETTINGS_LINE_PREFIX + slot);
		line.setType(type);
		line.setActive(true);
		line.setRemoved(false);
		// The service sees nothing until setLine writes the line back; tests that change the
		// returned line call setLine again.
		settings.setLine(line);
		return line;
	}

	/** The overlay windows on screen, in the order they were added. */
	public static List<LineView> lineViews(Context context) {
		List<LineView> views = new ArrayList<>();
		// The shadow window manager keeps every view added to it; other overlay views are skipped
		// so only line views are returned.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof LineView) views.add((LineView) view);
		}
		return views;
	}

	private ServiceController<LineService> start() {
		// startCommand(0, 1) means no flags and start id 1, the first start of the service.
		ServiceController<LineService> controller = Robolectric.buildService(LineService.class, new Intent(app, LineService.class)).create().startCommand(0, 1);
		// Runs tasks the service posted to the main looper before the test inspects it.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Delivers the intent that the app's own code last sent to LineService. */
	private void deliver(ServiceController<LineService> controller) {
		// getNextStartedService takes one recorded start off Robolectric's queue, so each call
		// delivers the latest unconsumed command, here as a later start id.
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		ShadowLooper.idleMainLooper();
	}

	private static ISensor sensor(Line.Type type) {
		// The sensors come from AppContext's SensorManager, so these are the same objects the
		// service attaches its listeners to.
		return AppContext.getInstance().getSensorManager().getSensor(type);
	}

	@Test
	public void startDrawsActiveLinesWithSensorsAndPostsTheNotification() {
		line(settings, 1, Line.Type.TASKER);
		Line charging = line(settings, 2, Line.Type.CHARGING_SPEED);
		// A max of 0.5 on the line is expected to reach the charging sensor as a max of 2000.
		charging.setMax(0.5);
		settings.setLine(charging);
		// Slot 4 is stored as a memory line and then made inactive, so it must get neither a view
		// nor a running sensor.
		Line inactive = line(settings, 4, Line.Type.MEMORY);
		inactive.setActive(false);
		settings.setLine(inactive);

		LineService service = start().get();

		List<LineView> views = lineViews(app);
		// Two views, because the inactive memory line is left out.
		assertEquals(2, views.size());
		// The charging line in slot 2 is expected as the first window added and the TASKER line in
		// slot 1 as the second.
		assertEquals(Line.Type.CHARGING_SPEED, views.get(0).getLine().getType());
		assertEquals(Line.Type.TASKER, views.get(1).getLine().getType());
		assertEquals(2000, ((AbstractSensor) sensor(Line.Type.CHARGING_SPEED)).getMax(), 0.001);
		AbstractSensor tasker = (AbstractSensor) sensor(Line.Type.TASKER);
		assertTrue(tasker.isStarted());
		// The running sensor feeds both the line's view and a DataPointListener.
		assertTrue(tasker.getListeners().contains(views.get(1)));
		assertTrue(tasker.getListeners().stream().anyMatch(l -> l instanceof DataPointListener));
		// An inactive line never starts its sensor.
		assertFalse(((AbstractSensor) sensor(Line.Type.MEMORY)).isStarted());

		assertEquals(97371, shadowOf(service).getLastForegroundNotificationId());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The remove icon marks running lines; the paused state uses the add icon, as the next
		// test checks.
		assertEquals(R.drawable.remove, notification.getSmallIcon().getResId());
		// Actions in order are stop, settings and hide notification; the notification body toggles
		// pause, settings opens MainActivity and hide opens the channel's system settings.
		assertEquals("Stop", notification.actions[0].title);
		assertEquals("Settings", notification.actions[1].title);
		assertEquals("Hide notification", notification.actions[2].title);
		assertTrue(shadowOf(notification.contentIntent).getSavedIntent().hasExtra(LineService.COMMAND_TOGGLE));
		assertEquals(MainActivity.class.getName(), shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", shadowOf(notification.actions[2].actionIntent).getSavedIntent().getAction());
	}

	@Test
	public void commandsToggleUpdateRefreshAndStop() {
		line(settings, 1, Line.Type.TASKER);
		ServiceController<LineService> controller = start();
		LineService service = controller.get();
		// Kept from the first start, to check later that a rebuild keeps this same listener on the
		// sensor.
		DataPointListener listener = (DataPointListener) ((AbstractSensor) sensor(Line.Type.TASKER)).getListeners().stream().filter(l -> l instanceof DataPointListener).findFirst().get();
		// The first view, compared after the update to show that the update replaces it.
		LineView before = lineViews(app).get(0);

		// tapping the notification pauses the lines
		controller.withIntent(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent()).startCommand(0, 2);
		assertTrue(settings.isPaused());
		// Pausing keeps the service enabled; only the windows are removed and the icon switches to
		// add.
		assertTrue(settings.isServiceEnabled());
		assertTrue(lineViews(app).isEmpty());
		assertEquals(R.drawable.add, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
		// an update while paused leaves the lines hidden and the notification paused
		LineService.startServiceUpdate(app);
		deliver(controller);
		assertTrue(lineViews(app).isEmpty());
		assertEquals(R.drawable.add, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

		// Toggling again unpauses and draws the single line.
		LineService.startServiceToggle(app);
		deliver(controller);
		assertFalse(settings.isPaused());
		assertEquals(1, lineViews(app).size());

		// update rebuilds the views; the slot keeps its DataPointListener
		LineService.startServiceUpdate(app);
		deliver(controller);
		assertNotSame(before, lineViews(app).get(0));
		assertTrue(((AbstractSensor) sensor(Line.Type.TASKER)).getListeners().contains(listener));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Taken before the refresh so the alarm's trigger time can be compared to now plus 20
		// minutes, within one second.
		long now = System.currentTimeMillis();
		LineService.startServiceRefresh(app);
		deliver(controller);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(now + TimeUnit.MINUTES.toMillis(20), alarm.getTriggerAtMs(), 1000);
		// The alarm's pending intent restarts LineService itself.
		assertEquals(LineService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// the notification's stop action disables the service and stops it
		controller.withIntent(shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent()).startCommand(0, 3);
		assertFalse(settings.isServiceEnabled());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Destroying the service removes every window and cancels the refresh alarm.
		controller.destroy();
		assertTrue(lineViews(app).isEmpty());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void withoutOverlayPermissionTheWarningIsPostedAndTheServiceStops() {
		// Neither the overlay permission nor a connected accessibility service is available.
		ShadowSettings.setCanDrawOverlays(false);
		line(settings, 1, Line.Type.TASKER);

		LineService service = start().get();

		// The service stops itself and posts notification 928 on the warning channel, whose tap
		// opens the overlay permission screen.
		assertTrue(shadowOf(service).isStoppedBySelf());
		Notification warning = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(928);
		assertEquals("warning", warning.getChannelId());
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(warning.contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void accessibilityServiceHostsTheOverlaysWhileConnected() {
		// Overlays are refused, but a connected accessibility service lets the service draw
		// anyway.
		ShadowSettings.setCanDrawOverlays(false);
		line(settings, 1, Line.Type.TASKER);
		LineAccessibilityService accessibility = Robolectric.buildService(LineAccessibilityService.class).create().get();
		// Connected by hand; getInstance must then return this service.
		accessibility.onServiceConnected();
		assertSame(accessibility, LineAccessibilityService.getInstance());

		LineService service = start().get();

		assertFalse(shadowOf(service).isStoppedBySelf());
		// The views are read from the accessibility service's own window manager, and their
		// context is that service.
		LineView view = lineViews(accessibility).get(0);
		assertSame(accessibility, view.getContext());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		// The window uses the accessibility overlay type at full opacity.
		assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type);
		assertEquals(1f, params.alpha, 0);

		// Unbinding clears the instance, and with overlays still refused canDrawOverlays turns
		// false.
		accessibility.onUnbind(new Intent());
		assertNull(LineAccessibilityService.getInstance());
		assertFalse(LineService.canDrawOverlays(app));
	}

	@Test
	public void screenOnRefreshesTheSensorsAndAConfigurationChangeRebuildsTheLines() {
		line(settings, 1, Line.Type.MEDIA_VOLUME);
		ServiceController<LineService> controller = start();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Half the maximum music volume by integer division, so an odd maximum gives slightly
		// under 0.5; the check allows 0.05 for that.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		// -1 until the sensor pushes a value to this extra listener.
		double[] pushed = {-1};
		sensor(Line.Type.MEDIA_VOLUME).addListener(new ISensor.ISensorListener() {
			public void update(double value) { pushed[0] = value; }
			public void hintFlag(boolean status) { }
		});

		// A screen-on broadcast makes the service's running sensors push their current readings.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertEquals(0.5, pushed[0], 0.05);

		// 320 px wide in the default portrait configuration.
		assertEquals(320, lineViews(app).get(0).getWidth());
		// Switches the qualifiers to landscape and passes the new configuration; the line is
		// rebuilt as one view, 470 px wide.
		RuntimeEnvironment.setQualifiers("+land");
		controller.get().onConfigurationChanged(app.getResources().getConfiguration());
		ShadowLooper.idleMainLooper();
		assertEquals(1, lineViews(app).size());
		assertEquals(470, lineViews(app).get(0).getWidth());
	}
}
