/*
 * Keeps the configured lines drawn as overlay views while running as a foreground service whose
 * notification offers toggle, stop and settings actions. refreshConfig rebuilds everything: it
 * stops the sensor manager, hides the old views, then for each active slot creates a LineView,
 * attaches it (and, when enabled, a cached DataPointListener) to the sensor for the line's type,
 * starts the sensor and shows the view. Commands arrive as boolean extras from the static start
 * helpers and are dispatched in onStart. The foreground flag tracks shown versus paused and is
 * mirrored to Settings and the quick settings tile.
 */
package com.fenvalix.inline;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.PermissionCompat;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.DataPointListener;
import com.fenvalix.inline.domain.ISensor;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.SensorManager;
import com.fenvalix.inline.ui.LineView;
import com.fenvalix.inline.ui.StatusBarStateDetectView;
import com.fenvalix.inline.util.PendingIntentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LineService extends Service implements StatusBarStateDetectView.IFullScreenListener {

	/**
	 * Serves both as the foreground notification id and as the request code of every PendingIntent
	 * built in startForeground.
	 */
	private static final int NOTIFICATION_ID = 97371;

	public static final String NOTIFICATION_CHANNEL_WARNING = "warning";
	public static final String NOTIFICATION_CHANNEL_FOREGROUND = "foreground";
	public static final String COMMAND_PREVIEW = "preview";
	public static final String COMMAND_STOP = "stop";
	public static final String COMMAND_TOGGLE = "toggle";
	public static final String COMMAND_UPDATE = "update";
	public static final String COMMAND_REFRESH = "refresh";
	/**
	 * Used as an extras key, so sharing its string with the channel id above causes no clash.
	 */
	public static final String COMMAND_UPDATE_FOREGROUND = "foreground";
	public static final int DRAW_OVERLAY_PERMISSION_REQUEST = 1432;

	/**
	 * Created in onCreate and published through AppContext. onDestroy stops it and clears that
	 * shared reference.
	 */
	private SensorManager sensorManager;

	private BroadcastReceiver receiver = new ScreenReceiver();

	private StatusBarStateDetectView statusBarStateDetectView;


	/**
	 * Keyed by line settings key, so a slot's DataPointListener survives the view rebuilds in
	 * refreshConfig. This class only ever adds entries.
	 */
	private HashMap<String, DataPointListener> listenerCache = new HashMap<String, DataPointListener>();

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	public static void refreshService(LineService lineService) {
		lineService.refresh();
	}

	/**
	 * True while lines are shown, false after a toggle pauses them. Every new instance starts
	 * true, so onCreate always records the service as not paused.
	 */
	private boolean foreground = true;


	public static boolean canDrawOverlays(Context context) {
		// Overlays are possible with the draw-overlay permission or when the accessibility service
		// instance exists, because refreshConfig can then attach views through that instance
		// instead.
		return PermissionCompat.canDrawOverlays(context) || LineAccessibilityService.getInstance() != null;
	}

	/**
	 * Leaves the list empty so refreshConfig and the toggle-off path start from no views. Sensors
	 * are not stopped here.
	 */
	private void destroyViews() {
		for (LineView lv : lineViews) {
			lv.hide();
		}
		lineViews.clear();
	}

	public static Intent getDrawOverlayPermissionIntent(Context context) {
		Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
		// FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Runs on every screen-on broadcast. The sensor manager is always updated, but views are
	 * redrawn only while the service setting is enabled.
	 */
	private void refresh() {
		sensorManager.update();
		if (AppContext.settings().isServiceEnabled()) {
			for (LineView lv : lineViews) {
				lv.refresh();
			}
		}
	}

	private void refreshForced() {
		if (AppContext.settings().isServiceEnabled()) {
			for (LineView lv : lineViews) {
				lv.forceRefresh();
			}
		}
	}
	
	/**
	 * Builds and posts the notification. enable=true shows the remove icon with the running
	 * message, false shows the add icon with the paused message. Each call reuses NOTIFICATION_ID,
	 * so it replaces the previous notification instead of adding one.
	 */
	private void startForeground(boolean enable) {
		Logger.logInfo("LineService: Start foreground " + enable);

		String message;
		int icon;
		if (enable) {

			// API 23 gets its own message. Every other version uses the same default string.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
				message = getString(R.string.message_notification_23);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				message = getString(R.string.message_notification);
			} else {
				message = getString(R.string.message_notification);
			}
			icon = R.drawable.remove;
		} else {
			message = getString(R.string.message_notification_off);
			icon = R.drawable.add;
		}

		Intent toggleServiceIntent = new Intent(this, LineService.class);
		toggleServiceIntent.setPackage(getPackageName());

		toggleServiceIntent.putExtra(COMMAND_TOGGLE, true);
		// PendingIntent matching compares the data URI but not the extras, so a time-based URI
		// keeps this intent apart from other LineService intents built with the same request code;
		// the stop intent, built in the same millisecond, also names its command in its URI.
		toggleServiceIntent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));

		PendingIntent foregroundServicePendingIntent = new PendingIntentBuilder(this, NOTIFICATION_ID, toggleServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT).getForegroundService();

		Intent stopServiceIntent = new Intent(this, LineService.class);
		stopServiceIntent.setPackage(getPackageName());
		stopServiceIntent.putExtra(COMMAND_STOP, true);
		stopServiceIntent.setData(Uri.parse("custom://" + COMMAND_STOP + SystemClock.elapsedRealtime()));

		PendingIntent stopForegroundServicePendingIntent = new PendingIntentBuilder(this, NOTIFICATION_ID, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT).getForegroundService();

		Intent settingsIntent = new Intent(LineService.this, MainActivity.class);
		settingsIntent.setPackage(getPackageName());
		PendingIntent settingsPendingIntent = new PendingIntentBuilder(this, NOTIFICATION_ID, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT).getActivity();



		Intent warningSettingsIntent = new Intent();

		// From O on, this opens the settings page of the foreground channel. Older versions target
		// the system Settings per-app notification activity with its legacy extras.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			warningSettingsIntent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
			warningSettingsIntent.putExtra("android.provider.extra.CHANNEL_ID", NOTIFICATION_CHANNEL_FOREGROUND);
			warningSettingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
		} else {
			warningSettingsIntent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
			warningSettingsIntent.putExtra("app_package", getPackageName());
			warningSettingsIntent.putExtra("app_uid", getApplicationInfo().uid);
			warningSettingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
		}


		PendingIntent warningSettingsPendingIntent = new PendingIntentBuilder(this, NOTIFICATION_ID, warningSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT).getActivity();

		Intent infoIntent = new Intent();
		infoIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		infoIntent.setData(Uri.fromParts("package", "com.fenvalix.inline", null));


		PendingIntent infoPendingIntent = new PendingIntentBuilder(this, NOTIFICATION_ID, infoIntent, PendingIntent.FLAG_UPDATE_CURRENT).getActivity();

		// Tapping the notification body sends the toggle command. The stop and settings buttons
		// are added as actions.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_FOREGROUND)
				.setSmallIcon(icon)
				.setColor(getResources().getColor(R.color.tint))
				.setContentIntent(foregroundServicePendingIntent)
				.addAction(0, getString(R.string.stop), stopForegroundServicePendingIntent)
				.addAction(0, getString(R.string.settings), settingsPendingIntent)
				.setShowWhen(false)
				.setContentText(message);

		builder.addAction(0, getString(R.string.settings_icon), warningSettingsPendingIntent);

		// API 26 gets LOW priority, anything older gets MIN, and newer versions keep the default.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			builder.setPriority(NotificationCompat.PRIORITY_LOW);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder.setPriority(NotificationCompat.PRIORITY_MIN);
		}

		// An explicit title is set only below API 24.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			builder.setContentTitle(getString(R.string.app_name));
		}

		startForeground(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Unlike the helpers below, this one catches start failures and logs them with the reason. The
	 * other helpers let the exception reach their callers.
	 */
	public static void startService(Context context, String reason) {
		Logger.logInfo("LineService: Service start "+reason);
		Intent service = new Intent(context, LineService.class);
		try {
			ContextCompat.startForegroundService(context, service);
		} catch (Exception e) {
			Logger.logSevere("Reason: "+reason, e);
		}
	}

	/**
	 * onStart has no branch for COMMAND_REFRESH, so this intent takes the default path: sensor
	 * update, alarm reschedule and notification repost.
	 */
	public static void startServiceRefresh(Context context) {
		Logger.logInfo("LineService: Service: refresh");
		Intent service = new Intent(context, LineService.class);
		service.putExtra(COMMAND_REFRESH, true);
		// Each command helper sets a single boolean extra. onStart only tests hasExtra, so the
		// value true is never read.
		ContextCompat.startForegroundService(context, service);
	}

	public static void startServiceToggle(Context context) {
		Logger.logInfo("LineService: Service: toggle");
		Intent service = new Intent(context, LineService.class);
		service.putExtra(COMMAND_TOGGLE, true);
		ContextCompat.startForegroundService(context, service);
	}

	public static void startServiceUpdate(Context context) {
		Logger.logInfo("LineService: Service: update");
		Intent service = new Intent(context, LineService.class);
		service.putExtra(COMMAND_UPDATE, true);
		ContextCompat.startForegroundService(context, service);
	}

	public static void startServiceUpdateForeground(Context context) {
		Logger.logInfo("LineService: Service: update foregournd");
		Intent service = new Intent(context, LineService.class);
		service.putExtra(COMMAND_UPDATE_FOREGROUND, true);
		ContextCompat.startForegroundService(context, service);
	}

	public static void stopService(Context context) {
		Logger.logInfo("LineService: Service: stop");
		// Stopping through the context leads to onDestroy, which removes the views and cancels the
		// alarm.
		context.stopService(new Intent(context, LineService.class));
	}

	/**
	 * Does nothing when the requested state already holds. show=true creates the view only if none
	 * exists, and show=false hides it and drops the reference.
	 */
	public void initializeDetectView(boolean show) {

		Logger.logInfo("LineService: detectview show: "+show);

		try {
			if (show && statusBarStateDetectView == null) {
				Logger.logInfo("LineService: detectview show");
				statusBarStateDetectView = new StatusBarStateDetectView(this);
				statusBarStateDetectView.show();
				statusBarStateDetectView.setFullScreenListener(this);

			} else if (!show && statusBarStateDetectView != null) {
				Logger.logInfo("LineService: detectview hide");
				statusBarStateDetectView.hide();
				statusBarStateDetectView = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the views currently on screen. refreshConfig fills it and destroyViews empties it.
	 */
	private List<LineView> lineViews = new ArrayList<LineView>();


	/**
	 * Screen-on triggers a refresh, and user-background is only logged. User-foreground restarts
	 * the whole service after 8000 ms by stopping and starting it again, so onCreate and
	 * refreshConfig run anew.
	 */
	public class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				refreshService(LineService.this);
			} else if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
				com.fenvalix.common.logging.Logger.logInfo("LineService: USER background");
			} else if (intent.getAction().equals(Intent.ACTION_USER_FOREGROUND)) {
				com.fenvalix.common.logging.Logger.logInfo("LineService: USER foreground");
				// Handler() uses the looper of the thread running onReceive.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						com.fenvalix.common.logging.Logger.logInfo("LineService: USER foreground delayed ");

						stopService(getApplicationContext());
						startService(getApplicationContext(), "LineService: USER_FOREGROUND");
					}
				}, 8000);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// While paused there are no views to rebuild, so configuration changes are ignored.
		if (foreground) {
			refreshConfig();
		}
	}

	@Override
	public void onCreate() {
		Logger.logDebug("LineService: onCreate ");
		super.onCreate();

		TrialFilter.getInstance().reevaluate(this);

		Settings settings = AppContext.getInstance().getSettings();


		// Guarantees AppContext holds a Settings with a context before anything below calls
		// AppContext.settings().
		if (settings == null || settings.getContext() == null) {
			settings = new Settings(this);
			AppContext.getInstance().setSettings(settings);
		}

		settings.setPaused(!foreground);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LineTileService.refresh(this.getApplicationContext());
		}

		// The sensor manager must exist before refreshConfig at the end of onCreate, which stops
		// and restarts sensors through it.
		sensorManager = new SensorManager(this);
		AppContext.getInstance().setSensorManager(sensorManager);

		IntentFilter screenReceiverFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenReceiverFilter.addAction(Intent.ACTION_USER_BACKGROUND);
		screenReceiverFilter.addAction(Intent.ACTION_USER_FOREGROUND);

		ContextCompat.registerReceiver(
				this, receiver,
				screenReceiverFilter,
				ContextCompat.RECEIVER_EXPORTED
		);

		// Besides building the views, this posts the foreground notification, which a service
		// launched with startForegroundService must do.
		refreshConfig();

	}

	@Override
	public void onDestroy() {
		// Tears down in reverse of setup: views, the periodic alarm, the receiver, the sensors,
		// then the shared sensor manager reference.
		super.onDestroy();
		if (statusBarStateDetectView != null) {
			statusBarStateDetectView.hide();
			statusBarStateDetectView = null;
		}
		destroyViews();

		Intent serviceIntent = new Intent(getApplicationContext(), LineService.class);
		// Builds an intent equal to the one scheduled in onStart so the cancel matches that alarm.
		AlarmScheduler.getInstance().cancelNextAlarm(getApplicationContext(), serviceIntent);

		unregisterReceiver(receiver);
		sensorManager.stop();
		AppContext.getInstance().setSensorManager(null);

	}

	@Override
	public void onFullscreenOff() {
		Logger.logInfo("LineService: FULLSCREEN off detected");
		for (LineView lv : lineViews) lv.setTransparent(false);
	}

	@Override
	public void onFullscreenOn() {
		Logger.logInfo("LineService: FULLSCREEN on detected");
		// Lines marked never hide stay visible in fullscreen. All others turn transparent until
		// onFullscreenOff restores them.
		for (LineView lv : lineViews) if (!lv.getLine().isNeverHide()) lv.setTransparent(true);
	}

	public void refreshConfig() {
		Logger.logInfo("LineService: DataPoint: refresh config");
		// Always posts the running notification, whatever the foreground flag says.
		startForeground(true);
		try {
			sensorManager.stop();
			destroyViews();
			boolean fullview = false;
			// Walks slots 10 down to 1. For example, slot 3 is read with the key
			// KEY_SETTINGS_LINE_PREFIX + 3.
			for (int i = 10; i > 0; i--) {

				String settingsKey = Settings.KEY_SETTINGS_LINE_PREFIX + i;
				Line line = AppContext.settings().getLine(settingsKey);

				// This check runs before removed or inactive slots are skipped, so any slot
				// without never-hide turns on fullscreen detection.
				if (!line.isNeverHide()) {
					fullview = true;
				}

				if (line.isRemoved() || !line.isActive()) continue;

				// Picks the same context that canDrawOverlays accepts: the accessibility service
				// instance when present, otherwise this service.
				LineView lv = new LineView(LineAccessibilityService.getInstance() != null ? LineAccessibilityService.getInstance() : LineService.this);
				lineViews.add(lv);

				lv.setLine(line);

				ISensor sensor = sensorManager.getSensor(line.getType());

				if (line.getType().hasConfigurableBaseMax()) {
					// The stored max acts as a multiplier of the type's base max. For example, a
					// max of 2 with a base max of 100 gives the sensor a max of 200.
					sensor.setMax(line.getMax() * line.getBaseMax());
					sensor.setMin(line.getType().getMin());
				}

				sensor.addListener(lv);

				// The listener is taken from listenerCache when possible, so one DataPointListener
				// per slot key is reused across rebuilds.
				if (line.getType().isDataPointEnabled()) {
					DataPointListener listener = listenerCache.get(settingsKey);
					if (listener == null) {
						listener = new DataPointListener(settingsKey, getApplicationContext());
						listenerCache.put(settingsKey, listener);
					}
					sensor.addListener(listener);
				}

				// The sensor is started only after its listeners are attached, so they receive its
				// first values.
				sensor.start();

				lv.show();
			}

			// The fullscreen detect view is used only below Android R (API 30).
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				initializeDetectView(fullview);
			}

			// Without overlay ability, or on any exception below, the user gets the warning
			// notification and the service stops itself.
			if (!canDrawOverlays(getApplicationContext())) {
				// Show notification to open dialog
				MainActivity.showOverlayPermissionWarning(this);

				stopSelf();
			}

		} catch (Exception e) {
			Logger.logSevere(e);
			// Show notification to open dialog
			MainActivity.showOverlayPermissionWarning(this);

			stopSelf();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent != null) Logger.logInfo("LineService: onStart " + intent.toUri(0));

		if (!AppContext.settings().isServiceEnabled()) {
			Logger.logInfo("LineService: Service disabled");
			stopSelf();
			return;
		}

		if (intent != null && intent.hasExtra(COMMAND_STOP)) {
			// Clearing the enabled setting makes every later start stop at the check above until
			// something enables it again.
			AppContext.settings().setServiceEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LineTileService.refresh(this.getApplicationContext());
			}
			stopSelf();
			return;
		} else if (intent != null && intent.hasExtra(COMMAND_UPDATE)) {
			Logger.logDebug("LineService: Refresh Command");
			// While paused there are no views to rebuild; the toggle that shows them reads the
			// new settings.
			if (foreground) refreshConfig();
			return;
		}
		sensorManager.update();

		// used to run LineService regularly
		try {
			Intent serviceIntent = new Intent(getApplicationContext(), LineService.class);
			// Every start that reaches here pushes the next alarm to 20 minutes from now.
			// onDestroy cancels it.
			AlarmScheduler.getInstance().scheduleNextAlarm(getApplicationContext(), serviceIntent, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(20));
		} catch (Exception e) {
			Logger.logSevere(e);
		}

		if (intent != null && intent.hasExtra(COMMAND_UPDATE_FOREGROUND)) {
			Logger.logDebug("LineService: Update foreground Command");
			startForeground(foreground);
			return;
		}

		if (intent != null && intent.hasExtra(COMMAND_TOGGLE)) {
			Logger.logDebug("LineService: Toggle Command");
			// Example: when shown, a toggle sets foreground to false, marks the service paused,
			// removes the views and reposts the notification with the add icon. The next toggle
			// rebuilds the views through refreshConfig.
			foreground = !foreground;
			AppContext.settings().setPaused(!foreground);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				LineTileService.refresh(this.getApplicationContext());
			}
			if (!foreground) {
				destroyViews();
			} else {
				refreshConfig();
			}
		}
		startForeground(foreground);
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, flags);
		// START_NOT_STICKY means the system will not recreate the service on its own after killing
		// it.
		return START_NOT_STICKY;
	}

}
