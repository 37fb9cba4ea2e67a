/*
 * Robolectric tests of the line editor. Each test starts LineActivity through start, which idles
 * the main looper. It then edits by tapping rows of the preference list, picking entries in list
 * dialogs, pressing dialog buttons or calling a seek bar's onProgressChanged, and checks what
 * Settings.getLine reads back, which preferences and menu items exist, and which LineService
 * intents were started. Delays such as the service update wait, the summary refresh and the chart
 * hint are checked by moving the main looper's clock with ShadowLooper.idleMainLooper.
 * serviceUpdates empties the started-service queue, so each call counts only what happened since
 * the call before it.
 */
package com.fenvalix.inline;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.SensorManager;
import com.fenvalix.inline.ui.SeekBarPreference;
import com.fenvalix.inline.ui.color.LobsterColorPickerDialog;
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

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The line editor, started as the main screen starts it: LineActivity with the line's key and,
 * for a new line, the type's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LineActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// AppContext outlives the application of an earlier test.
		AppContext.getInstance().setSettings(new Settings(app));
		// No sensor manager is installed unless a test sets one, as the value summary test does.
		AppContext.getInstance().setSensorManager(null);
	}

	/**
	 * The type extra is added only when a type is given; an existing line's editor gets the key
	 * alone.
	 */
	private ActivityController<LineActivity> start(String key, String type) {
		Intent intent = new Intent(app, LineActivity.class).putExtra(Settings.KEY_SETTINGS_LINE_PREFIX, key);
		if (type != null) intent.putExtra(Settings.KEY_SETTINGS_LINE_TYPE, type);
		// setup runs the activity through create, start and resume; the controller is returned so
		// a test can drive the later lifecycle.
		ActivityController<LineActivity> controller = Robolectric.buildActivity(LineActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** A tap on the preference's row in the editor's list. */
	private static void click(LineActivity activity, String key) {
		// Pending main-thread work runs first, so the list matches any earlier changes.
		shadowOf(Looper.getMainLooper()).idle();
		Preference pref = activity.findPreference(key);
		ListAdapter adapter = activity.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Preferences are matched by identity, so a key whose preference is not on the screen
			// clicks nothing; performItemClick hands position i to the list's item click listener.
			if (adapter.getItem(i) == pref) activity.getListView().performItemClick(null, i, i);
		}
		// Runs the click's work, so any dialog it opens is shown.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the entry with this value in the list preference's own dialog. */
	private static void choose(LineActivity activity, String key, String value) {
		click(activity, key);
		// Position of the value among the preference's entry values, which is also its row in the
		// dialog list.
		int index = ((ListPreference) activity.findPreference(key)).findIndexOfValue(value);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The preference's dialog may be either the AppCompat or the platform AlertDialog; either
		// one's list gets the click.
		shadowOf(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView()).performItemClick(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the view itself or its first descendant of the type, or null
	 * when none matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the button handler run before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int serviceUpdates() {
		int n = 0;
		// Every started service is consumed, but only intents with the update command are counted.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			if (started.hasExtra(LineService.COMMAND_UPDATE)) n++;
		}
		return n;
	}

	private Line line(String key) {
		return AppContext.settings().getLine(key);
	}

	// J9: colour, seek bar, list and check box land in the line's own file, where Settings.getLine
	// reads them, and the service hears of it.
	@Test
	public void editLine() {
		AppContext.settings().forceDefaults("config_line_3", Line.Type.BATTERY);
		AppContext.settings().isFirstUse(Settings.KEY_FIRST_USE_DATA_POINT); // no chart hint, whose animation moves the clock
		LineActivity activity = start("config_line_3", null).get();
		// The preference manager writes to shared preferences named after the line key.
		assertEquals("config_line_3", activity.getPreferenceManager().getSharedPreferencesName());

		click(activity, Settings.KEY_SETTINGS_LINE_COLOR);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText hex = picker.findViewById(R.id.hex);
		// The picker opens on the type's default colour, shown as hex text.
		assertEquals(Line.Type.BATTERY.getDefaultColor(), android.graphics.Color.parseColor(hex.getText().toString()));
		hex.setText("#FF112233");
		ok(picker);
		// The typed ARGB hex is stored as given, alpha included.
		assertEquals(0xFF112233, line("config_line_3").getColor());
		assertEquals(0xFF112233, ((ShapeDrawable) activity.findPreference(Settings.KEY_SETTINGS_LINE_COLOR).getIcon()).getPaint().getColor());
		// The colour change reaches the service with no delay: only pending work has run, and the
		// clock has not moved.
		assertEquals(1, serviceUpdates());

		// Changes 600 ms apart: one update, a second after the last.
		((SeekBarPreference) activity.findPreference(Settings.KEY_SETTINGS_LINE_THICK)).onProgressChanged(null, 7, true);
		// Trace: the bar moves at 0 ms, the width at 600 ms, and the max and the invert box at
		// 1200 ms, so the update falls due at 2200 ms.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		choose(activity, Settings.KEY_SETTINGS_LINE_MAX_WIDTH, "0.5");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		choose(activity, Settings.KEY_SETTINGS_LINE_MAX, "2");
		click(activity, Settings.KEY_SETTINGS_LINE_INVERT);
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		// At 2100 ms nothing has been sent.
		assertEquals(0, serviceUpdates());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// By 2300 ms a single update covers all four changes.
		assertEquals(1, serviceUpdates());

		Line line = line("config_line_3");
		// Progress 7 is stored as 7, so the thickness bar's minimum is 0.
		assertEquals(7, line.getThick());
		assertEquals(0.5, line.getMaxWidth(), 0);
		assertEquals(2.0, line.getMax(), 0);
		assertTrue(line.isInvert());
		// Max 2 shows as a percentage; this summary carries extra spacing, hence trim, while the
		// width's summary does not.
		assertEquals("200 %", activity.findPreference(Settings.KEY_SETTINGS_LINE_MAX).getSummary().toString().trim());
		assertEquals("50%", activity.findPreference(Settings.KEY_SETTINGS_LINE_MAX_WIDTH).getSummary());

		choose(activity, Settings.KEY_SETTINGS_LINE_TYPE, "CPU");
		assertEquals(Line.Type.CPU, line("config_line_3").getType());
		// A type change also renames the action bar to the new type's name.
		assertEquals(Line.Type.CPU.getName(activity), activity.getSupportActionBar().getTitle());
	}

	// J10: a new type from the intent resets the line; rename, chart and remove from the menu.
	@Test
	public void editorMenu() {
		AppContext.settings().forceDefaults("config_line_4", Line.Type.BATTERY);
		AppContext.settings().saveColor("config_line_4", Settings.KEY_SETTINGS_LINE_COLOR, 0xFF010203);
		// Starting with a type extra on an existing BATTERY line resets that line to CPU.
		ActivityController<LineActivity> controller = start("config_line_4", "CPU");
		LineActivity activity = controller.get();
		assertEquals(Line.Type.CPU, line("config_line_4").getType());
		// The custom colour saved above does not survive the reset.
		assertEquals(Line.Type.CPU.getDefaultColor(), line("config_line_4").getColor());

		shadowOf(activity).clickMenuItem(R.id.menu_rename);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		find(rename.getWindow().getDecorView(), EditText.class).setText(" Work ");
		ok(rename);
		// The typed name is trimmed before it is stored and shown as the title.
		assertEquals("Work", line("config_line_4").getCustomName());
		assertEquals("Work", activity.getSupportActionBar().getTitle());

		shadowOf(activity).clickMenuItem(R.id.menu_chart);
		Intent chart = shadowOf(app).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
		// The chart opens for the same line key.
		assertEquals("config_line_4", chart.getStringExtra(Settings.KEY_SETTINGS_LINE_PREFIX));

		// Drains earlier updates so the count below belongs to the removal alone.
		serviceUpdates();
		shadowOf(activity).clickMenuItem(R.id.menu_remove);
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		assertTrue(line("config_line_4").isRemoved());
		// A removed line is also inactive, and a single update tells the service.
		assertFalse(line("config_line_4").isActive());
		assertEquals(1, serviceUpdates());
		assertTrue(activity.isFinishing());
	}

	// Bring to front swaps the line with the one before it and closes the editor, as home does.
	@Test
	public void bringToFrontAndHome() {
		AppContext.settings().forceDefaults("config_line_1", Line.Type.CPU);
		AppContext.settings().forceDefaults("config_line_2", Line.Type.BATTERY);
		LineActivity activity = start("config_line_2", null).get();
		shadowOf(activity).clickMenuItem(R.id.menu_bring_to_front);
		// The two lines swap places: config_line_1 now holds the BATTERY line.
		assertEquals(Line.Type.BATTERY, line("config_line_1").getType());
		assertEquals(Line.Type.CPU, line("config_line_2").getType());
		assertEquals(1, serviceUpdates());
		assertTrue(activity.isFinishing());

		activity = start("config_line_1", null).get();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// The toolbar's home item finishes the editor too.
		assertTrue(activity.isFinishing());
	}

	// The options a type keeps: the animation list only for BATTERY (charging) and MEDIA_PROGRESS
	// (playback), billing day only for MOBILE_DATA, max only with a configurable base max; the chart
	// item only for data point types, the animation item only where the list is.
	@Test
	public void optionsKeptByType() {
		AppContext.settings().setChargingAnimationType(Settings.CHARGING_ANIMATION_PULSE);
		// The two global animation types differ, so each row shows which of them its list reads.
		AppContext.settings().setPlaybackAnimationType(Settings.CHARGING_ANIMATION_SWEEP);
		// Every case reuses config_line_5; passing the type makes each start reset it.
		Object[][] cases = {
				// type, animation title, animation value, billing day, max, chart
				{"BATTERY", R.string.charging_animation, "1", false, true, true},
				{"MEDIA_PROGRESS", R.string.playback_animation, "4", false, true, true},
				{"MOBILE_DATA", null, null, true, true, true},
				{"CLOCK", null, null, false, false, false},
		};
		for (Object[] c : cases) {
			LineActivity activity = start("config_line_5", (String) c[0]).get();
			ListPreference animation = (ListPreference) activity.findPreference(Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE);
			Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
			String type = (String) c[0];
			if (c[1] == null) {
				assertNull(type, animation);
				// Without the list, the animation menu item stays in the menu but is hidden.
				assertFalse(type, menu.findItem(R.id.menu_charging_animation).isVisible());
			} else {
				assertEquals(type, activity.getString((Integer) c[1]), animation.getTitle());
				assertEquals(type, c[2], animation.getValue());
				assertEquals(type, activity.getString((Integer) c[1]), menu.findItem(R.id.menu_charging_animation).getTitle());
			}
			assertEquals(type, c[3], activity.findPreference(Settings.KEY_DATA_MOBILE_DATA_BILLING_DAY) != null);
			assertEquals(type, c[4], activity.findPreference(Settings.KEY_SETTINGS_LINE_MAX) != null);
			// The chart item, unlike the animation item, is absent from the menu rather than
			// hidden.
			assertEquals(type, c[5], menu.findItem(R.id.menu_chart) != null);
		}
	}

	// The animation chooser of the menu stores the charging type for a battery line and the
	// playback type for a media line, each with its flag.
	@Test
	public void animationChooser() {
		for (String type : new String[]{"BATTERY", "MEDIA_PROGRESS"}) {
			LineActivity activity = start("config_line_6", type).get();
			shadowOf(activity).clickMenuItem(R.id.menu_charging_animation);
			// The clicked position is the constant itself, so the chooser lists the types in value
			// order.
			shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(Settings.CHARGING_ANIMATION_FILL);
			assertEquals(String.valueOf(Settings.CHARGING_ANIMATION_FILL), ((ListPreference) activity.findPreference(Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE)).getValue());
		}
		assertEquals(Settings.CHARGING_ANIMATION_FILL, AppContext.settings().getChargingAnimationType());
		// Each type's choice went to its own global setting.
		assertEquals(Settings.CHARGING_ANIMATION_FILL, AppContext.settings().getPlaybackAnimationType());
		// Off turns the flag off, which the service reads.
		LineActivity activity = start("config_line_6", "BATTERY").get();
		// This time the choice goes through the preference's own dialog, not the menu chooser.
		choose(activity, Settings.KEY_SETTINGS_CHARGING_ANIMATION_TYPE, "0");
		assertFalse(AppContext.settings().isChargingAnimation());
	}

	// Without a notch only the corner radius is offered; with one, a TOP line gets the strategy and
	// the strategy picks its options; other positions lose them, and TOP brings back those of the
	// chosen strategy.
	@Test
	public void notchOptionsFollowPositionAndStrategy() {
		AppContext.settings().forceDefaults("config_line_7", Line.Type.BATTERY);
		LineActivity activity = start("config_line_7", null).get();
		// No notch has been set, so only the corner radius is offered.
		assertShown(activity, Settings.KEY_SETTINGS_LINE_CORNER_RADIUS);
		assertHidden(activity, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_SKEW,
				Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET, Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET);

		// An 80 by 80 pixel notch at the top edge, from 500 to 580 across.
		AppContext.settings().setNotch(new Rect(500, 0, 580, 80));
		// A new editor is started so the notch is read again.
		activity = start("config_line_7", null).get();
		assertShown(activity, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, Settings.KEY_SETTINGS_LINE_CORNER_RADIUS);
		// Before a strategy is chosen, neither the notch radius nor the horizontal offset is
		// offered.
		assertHidden(activity, Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET);

		choose(activity, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, "AROUND");
		assertShown(activity, Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_SKEW, Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET);
		// AROUND takes the radius, skew and horizontal offset, but no vertical offset.
		assertHidden(activity, Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET);
		((SeekBarPreference) activity.findPreference(Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS)).onProgressChanged(null, 20, true);
		// The radius is read back through Settings without a line key.
		assertEquals(20, AppContext.settings().getNotchRadius());

		choose(activity, Settings.KEY_SETTINGS_LINE_POSITION, "LEFT");
		// A side position drops the corner radius and every notch option.
		assertHidden(activity, Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS,
				Settings.KEY_SETTINGS_LINE_NOTCH_SKEW, Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET);
		choose(activity, Settings.KEY_SETTINGS_LINE_POSITION, "TOP");
		// Back on TOP, the options of AROUND return.
		assertShown(activity, Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS,
				Settings.KEY_SETTINGS_LINE_NOTCH_SKEW, Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET);

		choose(activity, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, "PUNCH_HOLE_PIE");
		assertShown(activity, Settings.KEY_SETTINGS_LINE_NOTCH_HORIZONTAL_OFFSET, Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET);
		// PUNCH_HOLE_PIE switches to both offsets and drops the corner radius, radius and skew.
		assertHidden(activity, Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_SKEW);
		assertEquals(10, line("config_line_7").getThick());
		// After this choice the line reads thickness 10 and offset 0.
		assertEquals(0, line("config_line_7").getOffset());

		choose(activity, Settings.KEY_SETTINGS_LINE_POSITION, "BOTTOM");
		// BOTTOM hides the corner radius and the notch options as well.
		assertHidden(activity, Settings.KEY_SETTINGS_LINE_CORNER_RADIUS, Settings.KEY_SETTINGS_LINE_NOTCH_STRATEGY, Settings.KEY_SETTINGS_LINE_NOTCH_VERTICAL_OFFSET);
	}

	private static void assertShown(LineActivity activity, String... keys) {
		// Shown means present on the screen; hidden options are removed, not just disabled.
		for (String key : keys) assertNotNull(key, activity.findPreference(key));
	}

	private static void assertHidden(LineActivity activity, String... keys) {
		for (String key : keys) assertNull(key, activity.findPreference(key));
	}

	// The current-value summary follows the sensor every two seconds while the screen is shown.
	@Test
	public void valueSummaryRefreshesEveryTwoSeconds() {
		AppContext.settings().forceDefaults("config_line_8", Line.Type.MEDIA_VOLUME);
		// Reading the first-use flag here, as in editLine, keeps the chart hint off.
		AppContext.settings().isFirstUse(Settings.KEY_FIRST_USE_DATA_POINT);
		SensorManager sensors = new SensorManager(app);
		sensors.getSensor(Line.Type.MEDIA_VOLUME).start();
		// The editor takes the current value from this SensorManager, whose volume sensor is
		// already started.
		AppContext.getInstance().setSensorManager(sensors);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		ActivityController<LineActivity> controller = start("config_line_8", null);
		Preference summary = controller.get().findPreference("summary");
		// Volume 0 on the music stream shows as 0%.
		assertEquals("0%", summary.getSummary());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
		assertEquals("0%", summary.getSummary());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// At 1800 ms the summary still shows the old value; the refresh at 2000 ms picks up full
		// volume.
		assertEquals("100%", summary.getSummary());

		controller.pause().stop();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		// After pause and stop, four seconds at volume 0 bring no refresh.
		assertEquals("100%", summary.getSummary());
	}

	// Both picker dialogs return the colour typed into them; cancel returns none.
	@Test
	public void colourPickers() {
		AppContext.settings().forceDefaults("config_line_9", Line.Type.BATTERY);
		LineActivity activity = start("config_line_9", null).get();
		click(activity, Settings.KEY_SETTINGS_LINE_COLOR_HIGH);
		AlertDialog holo = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) holo.findViewById(R.id.hex)).setText("#FF445566");
		// The negative button discards the typed colour.
		holo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The high colour keeps the type's default.
		assertEquals(Line.Type.BATTERY.getDefaultColorHigh(), line("config_line_9").getColorHigh());

		Preference low = activity.findPreference(Settings.KEY_SETTINGS_LINE_COLOR_LOW);
		// The Lobster dialog is built directly, with a ColorPickedListener for the low colour row
		// and the line's current low colour.
		new LobsterColorPickerDialog(new ColorPickedListener(activity, low), line("config_line_9").getColorLow()).createDialog(activity).show();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		AlertDialog lobster = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) lobster.findViewById(R.id.hex)).setText("#80112233");
		ok(lobster);
		// Alpha 0x80 survives, so this picker keeps transparency.
		assertEquals(0x80112233, line("config_line_9").getColorLow());
		assertEquals(0x80112233, ((ShapeDrawable) low.getIcon()).getPaint().getColor());
		// One update for the accepted colour, none for the cancelled one.
		assertEquals(1, serviceUpdates());
	}

	// The accessibility box never ticks itself: its dialog stops the line service and opens the
	// accessibility settings, and the service starts again when the editor comes back.
	@Test
	public void accessibilityDialog() {
		AppContext.settings().forceDefaults("config_line_10", Line.Type.BATTERY);
		ActivityController<LineActivity> controller = start("config_line_10", null);
		LineActivity activity = controller.get();
		click(activity, Settings.KEY_SETTINGS_ACCESSIBILITY);
		ok((AlertDialog) ShadowDialog.getLatestDialog());
		// OK opens the system accessibility settings by action name.
		assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(LineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The box stays unticked after the dialog.
		assertFalse(((android.preference.CheckBoxPreference) activity.findPreference(Settings.KEY_SETTINGS_ACCESSIBILITY)).isChecked());

		// Drains earlier starts so the restart is counted alone.
		serviceUpdates();
		// A full return: pause, stop, then restart, start and resume.
		controller.pause().stop().restart().start().resume();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LineService.class.getName(), started.getComponent().getClassName());
		// Exactly one service start, and it is LineService.
		assertNull(shadowOf(app).getNextStartedService());
	}

	// The chart hint shows once, a second after the first editor of a data point line opens.
	@Test
	public void chartHintOnce() {
		AppContext.settings().forceDefaults("config_line_1", Line.Type.BATTERY);
		// BATTERY has a chart, and this test has not read the first-use flag, so the hint is
		// expected.
		LineActivity activity = start("config_line_1", null).get();
		assertNull(find(activity.getWindow().getDecorView(), TapTargetView.class));
		// One second later the hint's TapTargetView is in the window.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertNotNull(find(activity.getWindow().getDecorView(), TapTargetView.class));

		activity = start("config_line_1", null).get();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// The second editor on the same settings gets no hint.
		assertNull(find(activity.getWindow().getDecorView(), TapTargetView.class));
	}
}
