/*
 * Hosts the main screen, which lists up to ten configured indicator lines and controls the overlay
 * service. Creation first handles the notification permission on Android 13 and later.
 * handleDrawOverPermission then either starts LineService and shows at most one promo or rating
 * prompt, or asks for the draw-over-other-apps permission. onResume checks that permission again
 * every time the screen returns and starts the service once it appears. refreshList rebuilds the
 * adapter from Settings on each start and after each edit, and every change to a line is followed
 * by a LineService update call so the overlay picks it up.
 */
package com.fenvalix.inline;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.view.DisplayCutout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.android.billingclient.api.ProductDetails;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fenvalix.common.error.ErrorReporter;
import com.fenvalix.common.util.ColorUtil;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.PermissionCompat;
import com.fenvalix.common.util.ResourceUtil;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.billing.BillingManager;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.ISensor;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.SensorManager;
import com.fenvalix.inline.promo.PromoEvent;
import com.fenvalix.inline.ui.DialogUtil;
import com.fenvalix.inline.util.PendingIntentBuilder;
import com.fenvalix.inline.util.ToolbarUtil;
import com.fenvalix.inline.util.ViewIntent;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MainActivity extends AppCompatActivity {

	/**
	 * Records whether the overlay permission was present at the last check. When onResume finds
	 * the permission but this is still false, the permission was granted while the user was away,
	 * so it starts the service once and sets the flag.
	 */
	private boolean hasPermissionToDraw = false;
	/**
	 * Kept so onResume can dismiss the prompt once the permission shows up. While this is
	 * non-null, showDrawOverlayPermissionDialog never builds a second dialog.
	 */
	private AlertDialog drawOverlayPermissionDialog = null;
	/**
	 * Set only after the accessibility settings screen was opened successfully, following a
	 * service stop. onResume restarts the service and clears the flag. The value is carried
	 * through the saved-instance bundle so it survives recreation.
	 */
	private boolean startServiceOnResume = false;
	/**
	 * The trial bar container. Its donate, rate and share buttons all share one MainListener, and
	 * its visibility follows TrialFilter.
	 */
	private View trialLayout = null;
	/**
	 * Replaced by a new adapter on every refreshList call rather than updated in place.
	 */
	private BaseAdapter baseAdapter = null;
	/**
	 * Refreshed from Settings on each resume with the overlay permission; the first-use branch of
	 * onResume depends on it.
	 */
	private boolean firstUse = false;
	/**
	 * True only between onResume and onPause. The asynchronous review callbacks check it so the
	 * review sheet is launched only while this screen is in front.
	 */
	boolean isShown = false;

	/**
	 * Registered in a field initializer because result launchers must exist before the activity
	 * reaches the started state. The callback continues to the overlay check whether or not
	 * notifications were granted, so a refusal never blocks setup.
	 */
	private ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), (Boolean isGranted) -> {
				if (isGranted) {
					com.fenvalix.common.logging.Logger.logInfo("POST_NOTIFICATION granted");
				} else {
					com.fenvalix.common.logging.Logger.logInfo("POST_NOTIFICATION NOT granted");
				}
				handleDrawOverPermission();
			});

	/**
	 * Receives purchase results from BillingManager; registered in onCreate and removed in
	 * onDestroy.
	 */
	private final BillingManager.BillingUpdatesListener billingUpdatesListener = new BillingManager.BillingUpdatesListener() {

		@Override
		public void onProductDetailsFetched(ProductDetails productDetails) {

		}

		@Override
		public void onPurchasesUpdated(boolean isPro) {


			// Trial state is read again before the bar is toggled and the list is rebuilt. getView
			// pads the last row differently depending on isTrial, so the rows must see the new
			// state.
			TrialFilter.getInstance().reevaluate(MainActivity.this);

			if (isPro) {
				findViewById(R.id.trial_bar_parent).setVisibility(View.GONE);
			} else {
				findViewById(R.id.trial_bar_parent).setVisibility(View.VISIBLE);
			}
			refreshList();
		}
	};

	/**
	 * Runs once per creation, called either directly from onCreate or from the notification
	 * permission callback. With the overlay permission it enables and starts the service, stamps
	 * the install time, and walks a chain of prompts in which only the first matching branch shows
	 * anything. The last branch only applies the saved night mode. Without the permission it shows
	 * the permission dialog and records the missing permission for onResume.
	 */
	private void handleDrawOverPermission() {

		Settings instance = AppContext.getInstance().getSettings();
		if (LineService.canDrawOverlays(this)) {

			Logger.logInfo("MainActivity: hasPermission");
			hasPermissionToDraw = true;

			AppContext.settings().setServiceEnabled(true);

			LineService.startService(this, "MAIN ACTIVITY");

			// The install time is rewritten with the current time on every pass through this
			// branch, before the isInstallTime checks below read it.
			instance.setInstallTime(System.currentTimeMillis());

			Logger.logInfo("onCreate() " + AppContext.getInstance().isInitRecently());

			// Each promo branch is gated by isShowOnce with its own key. Because the branches are
			// chained with else-if, at most one dialog appears on a given start.
			if (instance.isShowOnce("promo_v6_0")) {
				MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
				alert.setTitle(R.string.new_version_title);
				alert.setMessage(R.string.new_version_promo_message);
				alert.setPositiveButton(R.string.button_ok, (dialog1, which) -> {
				});
				// Opens this package's store listing and marks rating as done. goToMarket silently
				// ignores a failure when no app handles the market URI.
				alert.setNeutralButton(R.string.rate, (dialog1, which) -> {
					goToMarket(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					instance.setRateDone();
				});
				alert.show();

			} else if (instance.isInstallTime(10) && instance.isShowOnce("promoShadowSteps")) {

				MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
				alert.setTitle(R.string.new_feature_keyword);
				alert.setMessage(getString(R.string.new_feature_message) + "\n\n" + getString(R.string.new_feature_keyword) + ": " + getString(R.string.shadow) + ", " + getString(R.string.settings_line_step_count) + ", " + getString(R.string.settings_line_hour_clock) +
						", " + getString(R.string.charging_animation) + ": " + getString(R.string.yes) + "/" + getString(R.string.no) + "...");
				alert.setView(DialogUtil.getImageDialogView(this, "", R.drawable.shadow_promo));
				alert.setPositiveButton(R.string.button_ok, (dialog1, which) -> {
				});
				alert.setNegativeButton(R.string.button_cancel, (dialog1, which) -> {
				});
				alert.show();
			} else if (instance.isInstallTime(10) && instance.getNotch() != null && instance.isShowOnce("punchHolePie")) {
				MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
				alert.setTitle(R.string.new_feature_keyword);
				alert.setMessage(getString(R.string.new_feature_message) + "\n\n" + getString(R.string.settings_line_notch_strategy) + " = " + getString(R.string.settings_line_notch_strategy_punch_hole_pie).toUpperCase() + ".");
				alert.setView(DialogUtil.getImageDialogView(this, "", R.drawable.punch_hole_pie_promo));
				alert.setPositiveButton(R.string.button_ok, (dialog1, which) -> {
				});
				alert.setNegativeButton(R.string.button_cancel, (dialog1, which) -> {
				});
				alert.show();

			} else if (!AppContext.getInstance().isInitRecently() && instance.shouldAskForRating()) {

				showRatingDialog(instance);
			} else if (!AppContext.getInstance().isInitRecently() && instance.shouldAskForRatingPlayStore()) {


				com.fenvalix.common.logging.Logger.logInfo("Rating: requestReviewFlow() ");
				ReviewManager manager = ReviewManagerFactory.create(this);

				// The Handler is created here on the main thread, so the delayed launch below also
				// runs on the main thread.
				final Handler handler = new Handler();
				Task<ReviewInfo> request = manager.requestReviewFlow();

				// The review request completes asynchronously. The flow is launched 100 ms after
				// success, but only if the screen is still shown at that moment; launchReviewFlow
				// checks again after the delay.
				request.addOnSuccessListener(reviewInfo -> {
					com.fenvalix.common.logging.Logger.logInfo("Rating: requestReviewFlow() success shown " + isShown);

					if (isShown) {
						handler.postDelayed(() -> launchReviewFlow(manager, reviewInfo, instance), 100);
					}
				});

			} else {
				// When no prompt is due, the stored theme is applied as the default night mode.
				AppCompatDelegate.setDefaultNightMode(new Settings(this).getTheme());
			}

		} else {

			Logger.logInfo("MainActivity: no permission");
			// The dialog is built at most once; onResume shows it again if the user comes back
			// without granting the permission.
			showDrawOverlayPermissionDialog();

			hasPermissionToDraw = false;
		}
	}

	/**
	 * Returns whatever adapter refreshList installed most recently, so positions always refer to
	 * the latest loadLines snapshot.
	 */
	public ListAdapter getAdapter() {
		return getListView().getAdapter();
	}

	public ListView getListView() {
		return findViewById(android.R.id.list);
	}

	/**
	 * Window insets exist only once the decor view is attached, so the display cutout is read here
	 * rather than in onCreate.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// DisplayCutout was added in Android 9, which is why the whole cutout block is
		// version-gated.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			try {
				// getRootWindowInsets can return null; any exception in this block is caught and
				// logged, and the stored notch values stay as they were.
				DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

				AppContext.settings().setNotch(displayCutout != null);

				Logger.logInfo("Notch " + AppContext.settings().isNotch());

				// A width greater than or equal to the height counts as landscape, so a square
				// display is treated as landscape.
				boolean landscape = getWindowManager().getDefaultDisplay().getWidth() >= getWindowManager().getDefaultDisplay().getHeight();

				if (displayCutout != null) {


					List<Rect> rects = displayCutout.getBoundingRects();
					for (Rect rect : rects) {
						Logger.logInfo("Notch rect " + rect + " x=" + rect.left + " y=" + rect.top + " w=" + rect.width() + " h=" + rect.height());
					}
					// Only the first bounding rect is stored. In landscape the rect is transposed:
					// for example, (left 0, top 500, right 80, bottom 580) becomes (500, 0, 580,
					// 80), which matches the portrait orientation of the same cutout.
					if (rects.size() > 0) {

						Rect rect = rects.get(0);

						if (!landscape) {
							AppContext.settings().setNotch(rect);
						} else {
							// landscape: swap the axes of the cutout rect
							AppContext.settings().setNotch(new Rect(rect.top, rect.left, rect.bottom, rect.right));
						}
					}
				}
			} catch (Exception e) {

				Logger.logSevere(e);
			}


		}

		// On the first attach for this key, the indicator at position 0 is reset to BATTERY
		// defaults. The list is then rebuilt so the row reflects the reset.
		if (AppContext.settings().isFirstUse("on_data")) {

			Logger.logInfo("MainActivity: FULLSCREEN reset BATTERY");
			AppContext.settings().handleDefaults(AppContext.settings().getLineKeyForPosition(0), Line.Type.BATTERY);

			refreshList();
		}


	}

	/**
	 * Chooses the sale product only while the next promo reports an active sale; otherwise the
	 * regular product is used. If the purchase flow cannot start, the fallback opens the store
	 * listing of the separate unlock app. The fallback returns Unit because BillingManager expects
	 * a Kotlin function type.
	 */
	private void launchProPurchase() {
		Logger.logInfo("MainActivity: launchProPurchase triggered (user tapped Go PRO)");
		BillingManager manager = BillingManager.getInstance(this);
		PromoEvent nextPromo = AppContext.settings().getNextPromo();
		String str = "powerline_pro";
		if (nextPromo != null && nextPromo.isSaleActive()) {
			str = "powerline_pro_sale";
		}
		manager.launchPurchaseFlow(this, str, () -> {
			Logger.logInfo("MainActivity: launchProPurchase error fallback - opening Play Store for unlock app com.fenvalix.inline.donate");
			goToMarket(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvalix.inline.donate")));
			return Unit.INSTANCE;
		});
	}

	/**
	 * The order of steps matters here. The content view must be set before the toolbar and trial
	 * bar lookups. Settings must be registered in AppContext before handleDrawOverPermission reads
	 * it. The billing listener is added before queryPurchases so the result reaches
	 * onPurchasesUpdated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TrialFilter.getInstance().reevaluate(this);

		Settings instance = AppContext.getInstance().getSettings();

		setContentView(R.layout.activity_main);

		// Restores the pending accessibility restart flag after recreation, for example after a
		// rotation while the settings screen was open.
		if (savedInstanceState != null) {
			startServiceOnResume = savedInstanceState.getBoolean("startServiceOnResume");
		}

		setSupportActionBar(findViewById(R.id.toolbar));

		ToolbarUtil.apply(this);

		// If AppContext has no Settings yet, one is created and registered so that later
		// AppContext.settings() calls in this activity find it.
		if (instance == null) {
			instance = new Settings(this);

			AppContext.getInstance().setSettings(instance);
		}

		trialLayout = findViewById(R.id.trial_bar_parent);

		View.OnClickListener onClickListener = new MainListener();

		trialLayout.findViewById(R.id.button_donate).setOnClickListener(onClickListener);
		trialLayout.findViewById(R.id.button_rate).setOnClickListener(onClickListener);
		trialLayout.findViewById(R.id.button_share).setOnClickListener(onClickListener);

		// The listener is added before the query so the query's result is delivered to it.
		BillingManager.getInstance(this).addListener(billingUpdatesListener);
		BillingManager.getInstance(this).queryPurchases();

		findViewById(R.id.fab).setOnClickListener(view -> add());

		Logger.logInfo("MainActivity: onCreate");

		// Android 13 introduced the runtime notification permission. If it is already granted,
		// setup continues immediately; otherwise the launcher defers handleDrawOverPermission to
		// its result callback.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
				handleDrawOverPermission();
			} else {
				requestPermissionLauncher.launch(
						android.Manifest.permission.POST_NOTIFICATIONS);
			}
		} else {
			handleDrawOverPermission();

		}

		PromoEvent.update(this);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Removes the listener added in onCreate, so onPurchasesUpdated is not delivered to a
	 * destroyed activity and its views.
	 */
	@Override
	public void onDestroy() {
		BillingManager.getInstance(this).removeListener(billingUpdatesListener);
		super.onDestroy();
	}

	/**
	 * Returns true for every item, including ids that match no case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_stop:
				// The service is disabled before it is stopped. The quick settings tile is
				// refreshed only on Android 7 and later, where tiles exist, and then the activity
				// closes.
				AppContext.settings().setServiceEnabled(false);
				LineService.stopService(getApplicationContext());
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					LineTileService.refresh(getApplicationContext());
				}
				finish();
				break;
			case R.id.menu_theme:
				MaterialAlertDialogBuilder builderSingle = new MaterialAlertDialogBuilder(this);
				builderSingle.setTitle(R.string.theme);
				// Adapter positions 0 to 3 map to auto, system, dark and light. For example,
				// tapping the third entry (which = 2) stores MODE_NIGHT_YES, and recreate applies
				// it immediately.
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item);
				arrayAdapter.add(getResources().getString(R.string.theme_auto));
				arrayAdapter.add(getResources().getString(R.string.theme_system));
				arrayAdapter.add(getResources().getString(R.string.theme_dark));
				arrayAdapter.add(getResources().getString(R.string.theme_light));

				builderSingle.setNegativeButton(R.string.button_cancel, null);

				// A fresh Settings object is created for the click handler instead of reusing the
				// instance held by AppContext.
				final Settings finalInstance = new Settings(this);

				builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {
					switch (which) {
						case 0:
							finalInstance.setTheme(AppCompatDelegate.MODE_NIGHT_AUTO);
							break;
						case 1:
							finalInstance.setTheme(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
							break;
						case 2:
							finalInstance.setTheme(AppCompatDelegate.MODE_NIGHT_YES);
							break;
						case 3:
							finalInstance.setTheme(AppCompatDelegate.MODE_NIGHT_NO);
							break;
					}
					AppCompatDelegate.setDefaultNightMode(finalInstance.getTheme());
					recreate();
				});
				builderSingle.show();
				break;
			// Every start-activity case here catches any exception, logs it, and shows a toast
			// instead of crashing.
			case R.id.menu_translate:
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/spreadsheets/translations/edit")));
				} catch (Exception e) {
					Toast.makeText(this, R.string.error_start_activity, Toast.LENGTH_LONG).show();
					Logger.logSevere(e);
				}
				break;

			case R.id.menu_permission:
				try {
					// Opens the system overlay permission screen for this package, the same target
					// that getDrawOverlayPermissionIntent builds.
					Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, R.string.error_start_activity, Toast.LENGTH_LONG).show();
					Logger.logSevere(e);
				}
				break;
			case R.id.menu_hide_notification:
				try {
					// On Android 8 and later, the settings screen of the notification channel with
					// id "foreground" opens directly.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
						intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "foreground");
						intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
						startActivity(intent);

					} else {
						// Before Android 8 there are no channel settings, so the app notification
						// settings activity is addressed by class name and given package and uid
						// extras.
						Intent intent = new Intent();
						intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
						intent.putExtra("app_package", getPackageName());
						intent.putExtra("app_uid", getApplicationInfo().uid);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
							intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "foreground");
						intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.error_start_activity, Toast.LENGTH_LONG).show();
					Logger.logSevere(e);
				}
				break;
			case R.id.menu_report_bugs:

				// Shows the error reporter's on-demand dialog.
				ErrorReporter.getInstance()
						.provideOnDemandDialog(this)
						.show();

				break;
			case R.id.menu_rate:

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvalix.inline"));
				goToMarket(intent);

				break;
			case R.id.menu_feedback:
				try {

					// The message/rfc822 type limits the chooser to apps that handle e-mail.
					Intent feedback = new Intent(Intent.ACTION_SEND);
					feedback.setType("message/rfc822");
					feedback.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
					feedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback));
					startActivity(Intent.createChooser(feedback, getString(R.string.feedback)));
				} catch (Exception e) {
					Toast.makeText(this, R.string.error_start_activity, Toast.LENGTH_LONG).show();
					Logger.logSevere(e);
				}
				break;
			case R.id.menu_accessibility:

				// Same flow as showAccessibilityDialog, except that a failure here also shows a
				// toast asking the user to enable the setting manually.
				MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
				alert.setTitle(R.string.accessibility_title);
				alert.setMessage(R.string.accessibility_justification);
				alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
					// The service is stopped before the accessibility settings open.
					// startServiceOnResume is set only if the screen actually started, so onResume
					// restarts the service on return.
					LineService.stopService(this);

					com.fenvalix.common.logging.Logger.logInfo("LineActivity: start Accessibility");

					try {
						startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
						startServiceOnResume = true;
					} catch (Exception e) {
						com.fenvalix.common.logging.Logger.logSevere(e);
						Toast.makeText(MainActivity.this, R.string.accessibility_manual, Toast.LENGTH_LONG).show();
					}
				});
				alert.setNegativeButton(R.string.button_cancel, (dialog1, which1) -> {
				});
				alert.show();

				break;
		}
		return true;
	}

	/**
	 * Dispatches the three trial-bar buttons by view id. Clicks on any other view do nothing.
	 */
	public class MainListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_donate:
					launchProPurchase();
					break;
				case R.id.button_rate:
					// A failure to open the store is ignored by goToMarket, so nothing is shown in
					// that case.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvalix.inline"));
					goToMarket(intent);
					break;
				case R.id.button_share:
					// Shares plain text with a store link through a system chooser.
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_message) + ", Play Store: https://play.google.com/store/apps/details?id=com.fenvalix.inline");
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share_message2)));
					break;
			}
		}
	}

	/**
	 * Swallows any exception from startActivity, for example when no app handles the market URI
	 * scheme, and gives no feedback to the user.
	 */
	private void goToMarket(Intent intent) {
		try {
			startActivity(intent);
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared so that pending review callbacks do not launch while the screen is in the
		// background.
		isShown = false;
	}


	@Override
	public void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Runs on every return to the screen, so permission state, trial state and the pause snackbar
	 * are all evaluated again.
	 */
	@Override
	public void onResume() {
		Logger.logInfo("MainActivity: onResume()");
		super.onResume();
		isShown = true;

		Logger.logInfo("MainActivity: Permission " + PermissionCompat.canDrawOverlays(this) + " " + LineService.canDrawOverlays(this));
		// The overlay permission can change while the activity is paused, so it is read fresh on
		// each resume.
		boolean newHasPermission = LineService.canDrawOverlays(this);

		if (newHasPermission) {
			Logger.logInfo("MainActivity: has Permission " + drawOverlayPermissionDialog + " " + (drawOverlayPermissionDialog != null ? drawOverlayPermissionDialog.isShowing() : ""));

			// The permission appeared while the prompt was open, so the stale prompt is dismissed
			// and the field is cleared.
			if (drawOverlayPermissionDialog != null && drawOverlayPermissionDialog.isShowing()) {
				try {

					Logger.logInfo("MainActivity: dissmis dialog");
					drawOverlayPermissionDialog.dismiss();
					drawOverlayPermissionDialog = null;

				} catch (Exception e) {
					com.fenvalix.common.logging.Logger.logSevere(e);
				}
			}

			firstUse = AppContext.settings().isFirstUse();
			Logger.logInfo("MainActivity: First use " + firstUse);

			// On first use, trial users get the tap-target tour after an 800 ms delay so the list
			// rows have time to lay out. showShowCase returns early if the first row is still
			// missing.
			if (firstUse) {
				Logger.logInfo("MainActivity: First use");

				if (TrialFilter.getInstance().isTrial()) {
					Handler handler = new Handler();
					handler.postDelayed(() -> showShowCase(), 800);
				}
				AppContext.settings().setServiceEnabled(true);
				LineService.startService(this, "FIRST_USE");

				// The accessibility prompt is offered only on the first use for its own key.
				if (AppContext.settings().isFirstUse("accessibility")) {
					showAccessibilityDialog();
				}

			} else {
				Logger.logInfo("MainActivity: NOT First use");

				// A false flag here means the permission was missing at the last check and has
				// since been granted, so the service is enabled and started exactly once.
				if (!hasPermissionToDraw) {
					Logger.logInfo("MainActivity: After First use.. After permission");
					hasPermissionToDraw = true;

					AppContext.settings().setServiceEnabled(true);

					LineService.startService(this, "PERMISSION");

				}


				// If the service is disabled, this instance finishes and starts a fresh copy of
				// the activity. The method then returns so nothing below runs on the finishing
				// instance.
				if (!new Settings(this).isServiceEnabled()) {
					Logger.logInfo("MainActivity: Service not enabled");
					this.finish();

					startActivity(new Intent(this, MainActivity.class));
					return;
				}
			}
		} else {
			// Without the permission, the prompt is requested again unless it is already visible.
			if (drawOverlayPermissionDialog == null || !drawOverlayPermissionDialog.isShowing()) {
				Logger.logInfo("MainActivity: show overlay permission");
				showDrawOverlayPermissionDialog();
			}
		}


		// Trial state and purchases are checked again on each resume so the trial bar matches the
		// current licence.
		TrialFilter.getInstance().reevaluate(this);
		BillingManager.getInstance(this).queryPurchases();

		if (TrialFilter.getInstance().isTrial()) {

			Logger.logInfo("MainActivity: show trial");
			trialLayout.findViewById(R.id.trial_bar_parent).setVisibility(View.VISIBLE);

			PromoEvent promo = AppContext.settings().getNextPromo();
			com.fenvalix.common.logging.Logger.logDebug("MainActivity: PROMO: showing " + promo);

			// During a sale the donate button shows two lines: the label, then the sale text with
			// the percentage. For example, getSale() of 30 inserts "30%" into the sale string.
			if (promo != null && promo.isSaleActive()) {
				Button buttonDonate = trialLayout.findViewById(R.id.button_donate);
				buttonDonate.setLines(2);
				buttonDonate.setPadding(0, 0, 0, 0);
				buttonDonate.setTextColor(ColorUtil.getColor(this, R.color.black));
				buttonDonate.setText(getString(R.string.button_donate) + "\n" + getResources().getString(R.string.sale, promo.getSale() + "%"));
				buttonDonate.setBackgroundResource(R.drawable.button_normal_sale);
				// The theme's button tint would cover the amber sale background.
				buttonDonate.setBackgroundTintList(null);

			}

		} else {
			Logger.logInfo("MainActivity: hide trial");
			findViewById(R.id.trial_bar_parent).setVisibility(View.GONE);
		}


		// While paused, an indefinite snackbar stays up with an action that asks the service to
		// toggle.
		if (AppContext.settings().isPaused()) {
			Snackbar.make(findViewById(R.id.main), R.string.paused, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.toggle, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LineService.startServiceToggle(getApplicationContext());
						}
					}).show();
		}

		if (LineService.canDrawOverlays(this)) {
			// Cancels the warning notification posted by showOverlayPermissionWarning, which uses
			// the same id, once the permission is present.
			NotificationManagerCompat.from(this).cancel(928);
		}

		// Completes the accessibility round trip started from either accessibility dialog.
		if (startServiceOnResume) {
			LineService.startService(this, "AccessibilityEnable");
			startServiceOnResume = false;
		}


	}

	/**
	 * Called for any permission request, including the ones refreshList makes with request code 0.
	 * Whatever the result, the service is asked to refresh if overlays are allowed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (LineService.canDrawOverlays(this)) {
			LineService.startServiceRefresh(this);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Persists the pending-restart flag so onCreate can restore it.
		outState.putBoolean("startServiceOnResume", startServiceOnResume);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.logInfo("MainActivity: onStart()");
		// The list is rebuilt every time the activity becomes visible, which picks up edits made
		// in LineActivity.
		refreshList();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Finds the first free slot among the ten positions, meaning one with no line or a removed
	 * line. For example, if positions 0 and 1 are in use and 2 is removed, position 2's key is
	 * reused. count holds only lines that are not removed and is captured before the dialog opens.
	 */
	private void add() {


		final int count = getAdapter().getCount();
		String key = null;
		for (int i = 0; i < 10; i++) {
			Line settingsLine = AppContext.settings().getLine(AppContext.settings().getLineKeyForPosition(i));
			if (settingsLine == null || settingsLine.isRemoved()) {

				key = AppContext.settings().getLineKeyForPosition(i);
				break;
			}
		}

		if (key != null) {
			final String finalKey = key;

			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
			builder.setTitle(R.string.title_indicator);


			Line.Type[] types = Line.Type.values();
			CharSequence[] names = new CharSequence[types.length];

			for (int x = 0; x < names.length; x++) {
				names[x] = types[x].getName(getApplicationContext());
			}

			// For trial users, count > 1 blocks the new line. With one existing line, adding is
			// allowed and brings the total to two; the next attempt (count 2) shows the licence
			// alert instead.
			builder.setItems(names, (dialog, which) -> {


				if (count > 1 && TrialFilter.getInstance().isTrial()) {
					showLicenseAlert();
				} else {

					// The chosen type's defaults are forced onto the slot and the slot is
					// activated. The service is updated before LineActivity opens with both the
					// key and the type.
					AppContext.settings().forceDefaults(finalKey, types[which]);
					AppContext.settings().setActive(finalKey, true);
					LineService.startServiceUpdate(MainActivity.this);

					Intent intent = new Intent(MainActivity.this, LineActivity.class);
					intent.putExtra(Settings.KEY_SETTINGS_LINE_PREFIX, finalKey);
					intent.putExtra(Settings.KEY_SETTINGS_LINE_TYPE, types[which].toString());
					startActivity(intent);
				}
			});

			builder.create().show();
		} else {
			// All ten slots hold lines that are not removed, so nothing can be added.
			Toast.makeText(this, R.string.message_max_indicator, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Not cancelable, so the user must choose either to buy or to continue for free. The free
	 * button only closes the dialog.
	 */
	private void showLicenseAlert() {

		MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
		alert.setTitle(R.string.button_buy);
		alert.setMessage(R.string.message_unlock)
				.setCancelable(false)
				.setPositiveButton(R.string.button_buy, (dialog, id) -> launchProPurchase())
				.setNegativeButton(R.string.button_free, (dialog, id) -> {
				});
		alert.create().show();
	}

	/**
	 * The field is prefilled with the custom name, shows the type name as a hint, and places the
	 * cursor at the end. It is wrapped in a FrameLayout so that the 16 dp side margins set on its
	 * layout params take effect.
	 */
	private void showRenameDialog(final Line line) {


		final EditText editText = new EditText(this);
		editText.setSingleLine(true);
		editText.setText(line.getCustomName());

		editText.setHint(line.getType().getName(this));

		editText.setSelection(editText.getText().length());
		int padding = getDip(this, 16);

		FrameLayout frameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.leftMargin = padding;
		frameParams.rightMargin = padding;
		editText.setLayoutParams(frameParams);

		frameLayout.addView(editText);

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle(R.string.settings_line_rename);
		builder.setView(frameLayout);
		builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
			// Input is trimmed, so blank input stores an empty string. The name is updated both on
			// the Line object and in Settings before the service update and list refresh.
			String value = editText.getText() != null ? editText.getText().toString().trim() : "";

			line.setCustomName(value);
			AppContext.settings().saveString(line.getKey(), Settings.KEY_SETTINGS_LINE_NAME, value);

			LineService.startServiceUpdate(MainActivity.this.getApplicationContext());

			refreshList();

		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/**
	 * Scans positions 0 to 9 in order and skips empty or removed slots. Each Line is given its
	 * slot key because rename, the long-press actions and item clicks all identify the line by
	 * getKey.
	 */
	private List<Line> loadLines() {

		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < 10; i++) {

			String key = AppContext.settings().getLineKeyForPosition(i);

			Line line = AppContext.settings().getLine(key);

			if (line != null && !line.isRemoved()) {
				line.setKey(key);
				lines.add(line);
				Logger.logInfo("Main: Loaded line " + line);
			}

		}
		Logger.logInfo("Main: Loaded lines " + lines.size());
		return lines;
	}

	/**
	 * Builds a new adapter over a snapshot of loadLines, then rebinds the click handlers and
	 * checks the access each line needs. Because this runs on every start and after every edit,
	 * the notification-access dialog and the permission requests repeat for as long as access is
	 * missing.
	 */
	private void refreshList() {
		final List<Line> lines = loadLines();

		baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return lines.size();
			}

			@Override
			public Object getItem(int position) {
				return lines.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused. Both branches below set the title, summary, icon,
				// background and stroke, so a recycled row keeps nothing from its previous line.
				if (convertView == null) {
					convertView = View.inflate(MainActivity.this, R.layout.row_line, null);
				}

				Line line = (Line) getItem(position);
				MaterialCardView card = convertView.findViewById(R.id.card);

				if (line.isActive()) {
					((TextView) convertView.findViewById(R.id.title)).setText(line.getName(MainActivity.this.getApplicationContext()));
					((TextView) convertView.findViewById(R.id.title)).setTextColor(MainActivity.this.getResources().getColor(R.color.primary));
					convertView.findViewById(R.id.summary).setVisibility(View.VISIBLE);

					// The raw enum text is the fallback. A position printing as, say, TOP looks up
					// the string named position_top, and if that lookup throws, the raw text is
					// shown.
					String positionName = line.getPosition().toString();
					try {
						positionName = MainActivity.this.getString(ResourceUtil.getResourceByName(R.string.class, "position_" + line.getPosition().toString().toLowerCase()));
					} catch (Exception e) {
						Logger.logSevere(e);
					}
					((TextView) convertView.findViewById(R.id.summary)).setText(positionName);

					convertView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
					addColorToView(MainActivity.this, convertView.findViewById(R.id.icon), line.getColor());

					int color = line.getColor();
					int barColor = MainActivity.this.getResources().getColor(R.color.bar);
					// The card's gradient runs from the line color at alpha 17 of 255 (about 7%)
					// composited over the bar color at the top left, to the plain bar color at the
					// bottom right. The stroke uses the line color at alpha 102 (40%) over the bar
					// color.
					int[] colors = {ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, 17), barColor), barColor};
					GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
					background.setCornerRadius(getDip(MainActivity.this, 24));
					card.setBackground(background);
					card.setStrokeColor(ColorUtils.compositeColors(ColorUtils.setAlphaComponent(color, 102), barColor));
					card.setStrokeWidth(getDip(MainActivity.this, 1));
				} else {
					((TextView) convertView.findViewById(R.id.title)).setText(line.getName(MainActivity.this.getApplicationContext()));
					((TextView) convertView.findViewById(R.id.title)).setTextColor(MainActivity.this.getResources().getColor(R.color.tertiary));
					convertView.findViewById(R.id.summary).setVisibility(View.GONE);
					convertView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);

					// Inactive rows get a flat bar-color card with a tertiary-colored stroke at
					// alpha 71 of 255.
					int barColor = MainActivity.this.getResources().getColor(R.color.bar);
					GradientDrawable background = new GradientDrawable();
					background.setColor(barColor);
					background.setCornerRadius(getDip(MainActivity.this, 24));
					card.setBackground(background);
					card.setStrokeColor(ColorUtils.setAlphaComponent(MainActivity.this.getResources().getColor(R.color.tertiary), 71));
					card.setStrokeWidth(getDip(MainActivity.this, 1));
				}

				// leave room below the last row when the trial bar is hidden
				if (position == lines.size() - 1 && !TrialFilter.getInstance().isTrial()) {
					convertView.setPadding(0, 0, 0, getDip(MainActivity.this, 160));
				} else {
					// Every other row resets its padding to zero, because a recycled view may have
					// been the padded last row before.
					convertView.setPadding(0, 0, 0, 0);
				}
				return convertView;
			}
		};

		getListView().setAdapter(baseAdapter);

		// The menu positions 0 to 4 map to rename, bring to front, send to back, duplicate and
		// remove. Each change is followed by a service update and a list refresh. Returning true
		// consumes the long press so the item click does not also fire.
		getListView().setOnItemLongClickListener((parent, view, position, id) -> {
			Line item = (Line) getAdapter().getItem(position);

			MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
			builder.setItems(new CharSequence[]{
					"\u270e\t\t" + getString(R.string.settings_line_rename),
					"\u2191\t\t" + getString(R.string.order_bring_to_front),
					"\u2193\t\t" + getString(R.string.order_bring_to_back),
					"\u29c9\t\t" + getString(R.string.duplicate),
					"x\t\t" + getString(R.string.button_remove)}, (dialog, which) -> {
				if (which == 0) {
					showRenameDialog(item);
				} else if (which == 1) {
					AppContext.settings().bringToFront(item.getKey());
					LineService.startServiceUpdate(getApplicationContext());
					refreshList();
				} else if (which == 2) {
					AppContext.settings().bringToBack(item.getKey());
					LineService.startServiceUpdate(getApplicationContext());
					refreshList();
				} else if (which == 3) {
					AppContext.settings().duplicate(item.getKey());
					LineService.startServiceUpdate(getApplicationContext());
					refreshList();
				} else if (which == 4) {
					AppContext.settings().setRemoved(item.getKey(), true);
					LineService.startServiceUpdate(getApplicationContext());
					refreshList();
				}
			});
			builder.setTitle(item.getName(this));
			builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
			});
			builder.create().show();
			return true;
		});

		// A tap opens LineActivity with only the slot key. Unlike add, it passes no type extra.
		getListView().setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, LineActivity.class);
			intent.putExtra(Settings.KEY_SETTINGS_LINE_PREFIX, ((Line) getAdapter().getItem(position)).getKey());
			startActivity(intent);
		});

		SensorManager sensorManager = new SensorManager(this);
		for (Line line : lines) {
			// Sensors are looked up for every line; the permission check below applies to inactive
			// lines too.
			ISensor sensor = sensorManager.getSensor(line.getType());

			// Media and download progress lines that are active need notification listener access.
			// One dialog is shown for each such line while that access is missing.
			if ((line.getType() == Line.Type.MEDIA_PROGRESS || line.getType() == Line.Type.DOWNLOAD_PROGRESS)
					&& line.isActive() && !LineNotificationListenerService.Companion.isNotificationAccessGranted(this)) {
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
				builder.setTitle(R.string.notification_access_title);
				builder.setMessage(R.string.notification_access_justification);
				builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
					try {
						startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
					} catch (Exception e) {
						com.fenvalix.common.logging.Logger.logSevere(e);
					}
				});
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.show();
			}

			// A null result means the sensor needs no permissions. Each permission that is not yet
			// granted is requested separately with request code 0.
			String[] permissions = sensor.requiresPermissions();
			if (permissions != null) {
				for (String permission : permissions) {
					if (!PermissionCompat.isPermissionGranted(this, permission)) {
						PermissionCompat.requestPermission(this, permission, 0);
					}
				}
			}
		}
	}

	/**
	 * Replaces the view's image with a filled, anti-aliased circle 24 dp across in the given
	 * color.
	 */
	public static void addColorToView(Context context, ImageView view, int colorAccent) {
		ShapeDrawable shape = new ShapeDrawable(new OvalShape());
		shape.getPaint().setColor(colorAccent);
		shape.getPaint().setStyle(Paint.Style.FILL);
		shape.getPaint().setAntiAlias(true);
		shape.setIntrinsicHeight(getDip(context, 24));
		shape.setIntrinsicWidth(getDip(context, 24));
		view.setImageDrawable(shape);
	}

	/**
	 * Builds the same 24 dp circle and sets it as the preference icon by calling setIcon
	 * reflectively. Any failure is ignored, and the shape is returned either way.
	 */
	public static ShapeDrawable addColorToPref(Context context, Preference preference, int colorAccent) {
		ShapeDrawable shape = new ShapeDrawable(new OvalShape());
		shape.getPaint().setColor(colorAccent);
		shape.getPaint().setStyle(Paint.Style.FILL);
		shape.getPaint().setAntiAlias(true);
		shape.setIntrinsicHeight(getDip(context, 24));
		shape.setIntrinsicWidth(getDip(context, 24));
		try {
			preference.getClass().getMethod("setIcon", Drawable.class).invoke(preference, shape);
		} catch (Throwable e) {
		}
		return shape;
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For example, 24 dp at density 2.75
	 * gives 66 + 0.5, which truncates to 66, and 16 dp at density 1.5 gives 24.5, which becomes
	 * 24.
	 */
	public static int getDip(Context ctx, int dip) {
		return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * setRateLater is recorded before the dialog is built, so a failure to show it still defers
	 * the prompt. Yes leads to the store prompt and no leads to the feedback prompt. Cancel and
	 * the back key both record setRateLaterCancel.
	 */
	public void showRatingDialog(final Settings settings) {
		settings.setRateLater();
		com.fenvalix.common.logging.Logger.logInfo("Rate: show dialog");

		try {
			DialogUtil.fixDivider(new MaterialAlertDialogBuilder(this)
					.setView(DialogUtil.getImageDialogView(this, R.string.rate_text, R.drawable.lovedroid))
					.setPositiveButton(R.string.yes, (dialog, which) -> showRateStoreDialog(settings))
					.setNegativeButton(R.string.no, (dialog, which) -> showFeedbackDialog(settings))
					.setNeutralButton(R.string.button_cancel, (dialog, which) -> settings.setRateLaterCancel())
					.setOnCancelListener(dialog1 -> settings.setRateLaterCancel())
					.show());
		} catch (Exception e) {
			com.fenvalix.common.logging.Logger.logSevere(e);
		}
	}

	private void showRateStoreDialog(final Settings settings) {
		settings.setRateDislike(false);
		// The target package is chosen when the button is tapped: the current time in milliseconds
		// divisible by 5, about one tap in five, together with a non-trial state picks the unlock
		// app. Cancel and back defer the prompt, and the neutral button records never.
		DialogUtil.fixDivider(new MaterialAlertDialogBuilder(this)
				.setView(DialogUtil.getImageDialogView(this, R.string.rate_text_2, R.drawable.ratedroid))
				.setPositiveButton(R.string.rate, (dialog, which) -> {
					// occasionally point non-trial users to the unlock app instead
					ViewIntent.market(MainActivity.this,
							!TrialFilter.getInstance().isTrial() && System.currentTimeMillis() % 5 == 0
									? "com.fenvalix.inline.donate" : getPackageName());
					settings.setRateDone();
				})
				.setNegativeButton(R.string.button_cancel, (dialog, which) -> settings.setRateLater())
				.setNeutralButton(R.string.never, (dialog, which) -> settings.setRateNever())
				.setOnCancelListener(dialog -> settings.setRateLater())
				.show());
	}

	/**
	 * Records a deferred dislike first. The feedback subject carries the app name, the Android SDK
	 * level, the manufacturer and the model, and the body starts with the improvement prompt.
	 */
	private void showFeedbackDialog(final Settings settings) {
		settings.setRateLaterDislike();
		DialogUtil.fixDivider(new MaterialAlertDialogBuilder(this)
				.setView(DialogUtil.getImageDialogView(this, R.string.improvement_feedback, R.drawable.feedbackdroid))
				.setPositiveButton(R.string.feedback, (dialog, which) -> ViewIntent.sendTo(MainActivity.this, "support@mail.example",
						getString(R.string.app_name) + " " + getString(R.string.feedback) + " - 6.2 (244) " + Build.VERSION.SDK_INT + " " + Build.MANUFACTURER + " " + Build.MODEL,
						getString(R.string.improvement_feedback) + "\n\n"))
				.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
				})
				.show());
	}

	/**
	 * Returns early if the first list row or the donate button is not laid out yet. The three
	 * targets appear in order: the first row's icon, the add button, then the donate button.
	 * continueOnCancel lets the tour move past a dismissed target. Finishing or cancelling the
	 * tour sends the service an update.
	 */
	private void showShowCase() {
		try {

			if (getListView().getChildAt(0) == null) {
				return;
			}

			if (findViewById(R.id.button_donate) == null) {
				return;
			}

			new TapTargetSequence(this)
					.continueOnCancel(true)
					.listener(new TapTargetSequence.Listener() {
						@Override
						public void onSequenceCanceled(TapTarget lastTarget) {
							LineService.startServiceUpdate(getApplicationContext());
						}

						@Override
						public void onSequenceFinish() {
							LineService.startServiceUpdate(getApplicationContext());
						}

						@Override
						public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

						}
					})
					.targets(TapTarget.forView(getListView().getChildAt(0).findViewById(R.id.icon), getResources().getString(R.string.settings_line_battery), getResources().getString(R.string.expl1)).dimColor(R.color.transparent_black).
									outerCircleColor(R.color.t2).
									targetCircleColor(R.color.white).
									tintTarget(false).
									cancelable(true).
									textColor(R.color.white),

							TapTarget.forView(findViewById(R.id.fab), getString(R.string.title_indicator), getString(R.string.settings_line_memory) + ", " + getString(R.string.settings_line_cpu) + ", " + getString(R.string.settings_line_use)
									+ ", " + getString(R.string.settings_line_bedtime) + ", " + getString(R.string.settings_line_signal) + ", " + getString(R.string.settings_line_storage) + "...").dimColor(R.color.transparent_black).outerCircleColor(R.color.t3).
									targetCircleColor(R.color.white).
									cancelable(true).
									tintTarget(false).
									textColor(R.color.white),

							TapTarget.forView(findViewById(R.id.button_donate), getResources().getString(R.string.button_buy), getResources().getString(R.string.message_unlock)).dimColor(R.color.transparent_black).outerCircleColor(R.color.t4).
									targetCircleColor(R.color.white).
									cancelable(true).
									tintTarget(false).
									textColor(R.color.white)

					).start();
		} catch (Exception e) {
			com.fenvalix.common.logging.Logger.logSevere(e);
		}
	}

	/**
	 * Static so it can be called without this activity, for example from the service. It posts a
	 * maximum-priority notification on the "warning" channel whose content and full-screen intents
	 * both open the overlay permission screen. onResume cancels it by the same id once the
	 * permission is granted. The toast appears only when the context is an Activity.
	 */
	public static void showOverlayPermissionWarning(Context context) {

		Intent intent = getDrawOverlayPermissionIntent(context);
		PendingIntent pendingIntent = new PendingIntentBuilder(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).getActivity();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "warning")
				.setColor(context.getResources().getColor(R.color.tint))
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_MAX)
				.setFullScreenIntent(pendingIntent, true)
				.setSmallIcon(R.drawable.ic_tile_on)
				.setContentIntent(pendingIntent)
				.setContentText(context.getString(R.string.draw_overlay_permission));
		// Before Android 7 the app name is set as the title. On later versions the priority is set
		// again instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			builder.setContentTitle(context.getString(R.string.app_name));
		} else {
			builder.setPriority(4);
		}

		Notification notification = builder.build();

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(928, notification);

		if (context instanceof Activity) {
			Toast.makeText(context, R.string.draw_overlay_permission, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Targets this package's overlay permission screen. NEW_TASK allows the intent to start from a
	 * context that is not an Activity, such as the notification's pending intent.
	 */
	public static Intent getDrawOverlayPermissionIntent(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public void showAccessibilityDialog() {
		MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
		alert.setTitle(R.string.accessibility_title);
		alert.setMessage(R.string.accessibility_justification);
		// Stops the service and opens the accessibility settings. The restart flag is set only if
		// that screen started, and a failure here is only logged.
		alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
			LineService.stopService(this);

			com.fenvalix.common.logging.Logger.logInfo("LineActivity: start Accessibility");

			try {
				startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
				startServiceOnResume = true;
			} catch (Exception e) {
				com.fenvalix.common.logging.Logger.logSevere(e);
			}

		});
		alert.setNegativeButton(R.string.button_cancel, (dialog1, which1) -> {
		});
		alert.show();
	}

	/**
	 * A dialog is built only while the field is null, and the kept one is shown again after Cancel.
	 * OK opens the permission screen and clears the field, so a later call can build a new one.
	 */
	private void showDrawOverlayPermissionDialog() {

		if (drawOverlayPermissionDialog == null) {

			drawOverlayPermissionDialog = new MaterialAlertDialogBuilder(this)
					.setTitle(getResources().getString(R.string.permission))
					.setMessage(R.string.draw_overlay_permission)
					.setPositiveButton(R.string.button_ok, (dialog, which) -> {
						startActivity(getDrawOverlayPermissionIntent(MainActivity.this));
						if (drawOverlayPermissionDialog != null) {
							drawOverlayPermissionDialog.dismiss();
							drawOverlayPermissionDialog = null;
						}

					})
					.setNegativeButton(R.string.button_cancel, null)
					.create();
		}

		Logger.logInfo("MainActivity: showDrawOverlayPermissionDialog.show()");
		drawOverlayPermissionDialog.show();
	}

	/**
	 * Checks isShown again because the screen may have been left during the delay. A successful
	 * flow records setRateLaterPlayStore, which the rating branch of handleDrawOverPermission
	 * consults through shouldAskForRatingPlayStore.
	 */
	private void launchReviewFlow(ReviewManager manager, ReviewInfo reviewInfo, final Settings settings) {

		if (isShown) {

			com.fenvalix.common.logging.Logger.logInfo("Rating: launchReviewFlow() ");
			Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
			flow.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void
											  result) {
					com.fenvalix.common.logging.Logger.logInfo("Rating: launchReviewFlow() success ");

					settings.setRateLaterPlayStore();
				}
			});
		}
	}
}
