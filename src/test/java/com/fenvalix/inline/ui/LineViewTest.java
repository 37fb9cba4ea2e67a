/*
 * Sets lines in Settings, starts LineService and pushes values as TaskerSensor int broadcasts. It
 * then reads the pixels of bitmaps that each LineView draws. Every line comes from line(), which
 * fixes its colours to red, blue and green around the 30 and 70 thresholds and its thickness to 4
 * px unless a test changes it. Fill lengths follow from the 320 px width and the 470 px height.
 */
package com.fenvalix.inline.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.fenvalix.inline.LineService;
import com.fenvalix.inline.LineServiceTest;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.TaskerSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import static com.fenvalix.inline.LineServiceTest.lineViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Draws the lines that LineService builds (on a 320 x 470 px screen) and reads their pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineViewTest {

	private static final int LOW = Color.RED, MIDDLE = Color.BLUE, HIGH = Color.GREEN;

	private Application app;
	private Settings settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = LineServiceTest.settings(app);
		// Lets the service add its overlay windows.
		ShadowSettings.setCanDrawOverlays(true);
	}

	/** A 4 px line, red below 30 %, blue up to 70 %, green above, fully opaque. */
	private Line line(int slot, Line.Type type, Line.Position position, Line.Alignment alignment, Line.Style style) {
		Line line = LineServiceTest.line(settings, slot, type);
		line.setPosition(position);
		line.setAlignment(alignment);
		line.setStyle(style);
		line.setColorLow(LOW);
		line.setColor(MIDDLE);
		line.setColorHigh(HIGH);
		line.setLow(30);
		line.setHigh(70);
		line.setAlpha(255);
		line.setThick(4);
		// The line is saved here, so later changes to the returned line need another setLine
		// before startService.
		settings.setLine(line);
		return line;
	}

	private LineService startService() {
		// create and startCommand run the service's lifecycle. Idling the looper then lets the
		// windows and their views come up before the test looks them up.
		LineService service = Robolectric.buildService(LineService.class, new Intent(app, LineService.class)).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		return service;
	}

	private void push(int percent) {
		app.sendBroadcast(new Intent(TaskerSensor.ACTION_UPDATE).putExtra(TaskerSensor.EXTRA_INT, percent));
		ShadowLooper.idleMainLooper();
	}

	private static Bitmap draw(LineView view) {
		// The bitmap has the size of the view's window, so pixel coordinates are window
		// coordinates.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static LineView view(Line.Position position) {
		// Returns the first view with the given position, or throws AssertionError. The notch test
		// has three TOP lines, so it takes them by index instead.
		for (LineView view : lineViews(RuntimeEnvironment.getApplication())) if (view.getLine().getPosition() == position) return view;
		throw new AssertionError(position);
	}

	private static WindowManager.LayoutParams params(LineView view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void drawsTheValueItsSensorPushesInTheColourOfItsRange() {
		line(1, Line.Type.TASKER, Line.Position.TOP, Line.Alignment.START, Line.Style.PLAIN);
		Line inverted = line(2, Line.Type.TASKER, Line.Position.BOTTOM, Line.Alignment.START, Line.Style.PLAIN);
		inverted.setInvert(true);
		settings.setLine(inverted);
		startService();

		push(40);
		Bitmap top = draw(view(Line.Position.TOP));
		// 40 percent of 320 px is 128 px, blue because 40 lies between 30 and 70. Pixel 125 is
		// inside the fill and 131 is past its end.
		assertEquals(MIDDLE, top.getPixel(125, 2));
		assertEquals(Color.TRANSPARENT, top.getPixel(131, 2));
		// The inverted line shows 60 percent, 192 px, still blue.
		assertEquals(MIDDLE, draw(view(Line.Position.BOTTOM)).getPixel(185, 2));

		push(80);
		assertEquals(HIGH, draw(view(Line.Position.TOP)).getPixel(250, 2));
		Bitmap bottom = draw(view(Line.Position.BOTTOM));
		// Inverted, 80 shows as 20 percent: 64 px in the low colour.
		assertEquals(LOW, bottom.getPixel(60, 2));
		assertEquals(Color.TRANSPARENT, bottom.getPixel(70, 2));
	}

	@Test
	public void positionAlignmentOffsetAndShadowPlaceTheWindowAndTheBar() {
		Line top = line(1, Line.Type.TASKER, Line.Position.TOP, Line.Alignment.END, Line.Style.PLAIN);
		top.setOffset(2);
		settings.setLine(top);
		Line bottom = line(2, Line.Type.TASKER, Line.Position.BOTTOM, Line.Alignment.CENTER, Line.Style.PLAIN);
		bottom.setShadow(true);
		settings.setLine(bottom);
		Line left = line(3, Line.Type.TASKER, Line.Position.LEFT, Line.Alignment.START, Line.Style.PLAIN);
		left.setOffset(3);
		left.setThick(2);
		left.setShadow(true);
		left.setMaxWidth(0.5f);
		settings.setLine(left);
		Line right = line(4, Line.Type.TASKER, Line.Position.RIGHT, Line.Alignment.END, Line.Style.PLAIN);
		right.setOffset(3);
		right.setThick(2);
		right.setShadow(true);
		settings.setLine(right);
		startService();
		push(50);

		LineView view = view(Line.Position.TOP);
		assertEquals(Gravity.TOP | Gravity.LEFT, params(view).gravity);
		assertEquals(320, params(view).width);
		// Height 6 is the 2 px offset plus the 4 px bar. Row 1 lies in the offset and stays clear.
		assertEquals(6, params(view).height);
		Bitmap bitmap = draw(view);
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(240, 1));
		// With END alignment, 50 percent fills from x 160 to the right edge.
		assertEquals(MIDDLE, bitmap.getPixel(165, 2));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(155, 2));

		view = view(Line.Position.BOTTOM);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, params(view).gravity);
		// The shadow adds 4 px above the 4 px bar. The bar takes rows 4 to 7, and row 2 is
		// part-transparent shadow.
		assertEquals(8, params(view).height);
		bitmap = draw(view);
		// With CENTER alignment, 160 px are centred on the 320 px width, from x 80 to 240.
		assertEquals(MIDDLE, bitmap.getPixel(85, 6));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(70, 6));
		int shadow = Color.alpha(bitmap.getPixel(160, 2));
		assertTrue(shadow > 0 && shadow < 255);

		// a half-span START line grows back from the middle of the screen; its shadow widens the window
		view = view(Line.Position.LEFT);
		assertEquals(Gravity.TOP | Gravity.LEFT, params(view).gravity);
		assertEquals(470, params(view).height);
		// Width 9 is the 3 px offset, the 2 px bar at x 3 and 4, and 4 px of shadow.
		assertEquals(9, params(view).width);
		bitmap = draw(view);
		// maxWidth 0.5 gives a 235 px span ending at y 235. 50 percent of it covers about y 118 to
		// 235, so 120 is filled and 100 and 260 are not.
		assertEquals(MIDDLE, bitmap.getPixel(4, 120));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(4, 100));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(4, 260));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 120) & 0xFFFFFF);
		assertTrue(bitmap.getPixel(6, 120) != MIDDLE);

		// a RIGHT line's shadow widens its window as LEFT's does, on the inner side of the bar
		view = view(Line.Position.RIGHT);
		assertEquals(Gravity.TOP | Gravity.RIGHT, params(view).gravity);
		assertEquals(9, params(view).width);
		bitmap = draw(view);
		// The layout is mirrored: shadow at x 0 to 3, bar at 4 and 5, offset on the outer side.
		assertEquals(MIDDLE, bitmap.getPixel(4, 300));
		assertEquals(MIDDLE, bitmap.getPixel(5, 300));
		shadow = Color.alpha(bitmap.getPixel(2, 300));
		assertTrue(shadow > 0 && shadow < 255);
	}

	@Test
	public void gradientAndSegmentsColourTheSpanByLowAndHigh() {
		line(1, Line.Type.TASKER, Line.Position.TOP, Line.Alignment.START, Line.Style.SEGMENTS);
		line(2, Line.Type.TASKER, Line.Position.BOTTOM, Line.Alignment.START, Line.Style.GRADIENT);
		startService();
		// At 100 the whole 320 px span is drawn, so every colour zone shows.
		push(100);

		Bitmap segments = draw(view(Line.Position.TOP));
		// Segments colour by position, not by value. 30 percent is x 96 and 70 percent is x 224,
		// so each pair of pixels straddles a boundary.
		assertSimilar(LOW, segments.getPixel(90, 2));
		assertSimilar(MIDDLE, segments.getPixel(100, 2));
		assertSimilar(MIDDLE, segments.getPixel(220, 2));
		assertSimilar(HIGH, segments.getPixel(230, 2));
		Bitmap gradient = draw(view(Line.Position.BOTTOM));
		assertSimilar(LOW, gradient.getPixel(90, 2));
		assertSimilar(MIDDLE, gradient.getPixel(160, 2));
		assertSimilar(HIGH, gradient.getPixel(230, 2));
		// Between red near x 96 and blue at x 160, the gradient mixes both colours.
		int blend = gradient.getPixel(128, 2);
		assertTrue(Color.red(blend) > 0 && Color.blue(blend) > 0);

		// a plain line set on the view after a gradient draws in its own colour
		LineView view = view(Line.Position.BOTTOM);
		// 100 is above 70, so the plain line is green all along, and no gradient from before
		// shows.
		view.setLine(line(2, Line.Type.TASKER, Line.Position.BOTTOM, Line.Alignment.START, Line.Style.PLAIN));
		assertEquals(HIGH, draw(view).getPixel(90, 2));
	}

	@Test
	public void notchStrategiesAndCornerRadiusShapeTheTopLines() {
		settings.setNotch(new Rect(130, 0, 190, 24));
		Line around = line(1, Line.Type.TASKER, Line.Position.TOP, Line.Alignment.CENTER, Line.Style.PLAIN);
		around.setNotchStrategy(Line.NotchStrategy.AROUND);
		settings.setLine(around);
		Line pie = line(2, Line.Type.TASKER, Line.Position.TOP, Line.Alignment.CENTER, Line.Style.PLAIN);
		pie.setNotchStrategy(Line.NotchStrategy.PUNCH_HOLE_PIE);
		settings.setLine(pie);
		Line corners = line(3, Line.Type.TASKER, Line.Position.TOP, Line.Alignment.START, Line.Style.PLAIN);
		corners.setThick(2);
		corners.setCornerRadius(24);
		settings.setLine(corners);
		startService();
		List<LineView> views = lineViews(app);

		push(100);
		LineView view = views.get(2);
		// Index 2 is the AROUND line: its window is the 24 px notch plus the 4 px bar. Its bar
		// runs at the top beside the notch and under the notch at row 26.
		assertEquals(28, params(view).height);
		Bitmap bitmap = draw(view);
		assertEquals(HIGH, bitmap.getPixel(50, 2));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(160, 2));
		assertEquals(HIGH, bitmap.getPixel(160, 26));

		// the corners of a rounded screen: the line bends down outside the arc, under it is clear
		view = views.get(0);
		// The line with a 24 px corner radius, 2 px thick, gets a 6 px window so it can bend down
		// at the ends.
		assertEquals(6, params(view).height);
		bitmap = draw(view);
		assertEquals(HIGH, bitmap.getPixel(2, 4));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(20, 4));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(160, 4));
		assertEquals(HIGH, bitmap.getPixel(317, 4));

		// half a pie around the punch hole, clockwise from its top
		push(50);
		bitmap = draw(views.get(1));
		// Its centre is the middle of the notch, x 160 and y 12, so 50 percent covers the right
		// half: x 175 is drawn and x 145 is not.
		assertEquals(MIDDLE, bitmap.getPixel(175, 12));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(145, 12));
	}

	@Test
	public void fullscreenTurnsLinesTransparentUnlessNeverHide() {
		Line hiding = line(1, Line.Type.TASKER, Line.Position.TOP, Line.Alignment.START, Line.Style.PLAIN);
		hiding.setNeverHide(false);
		settings.setLine(hiding);
		line(2, Line.Type.TASKER, Line.Position.BOTTOM, Line.Alignment.START, Line.Style.PLAIN);
		LineService service = startService();
		push(50);
		LineView top = view(Line.Position.TOP), bottom = view(Line.Position.BOTTOM);
		// Before any fullscreen signal, both lines are visible.
		assertFalse(top.isTransparent());

		// below API 30 the detect view finds its window as tall as the screen
		service.initializeDetectView(true);
		ShadowLooper.idleMainLooper();
		assertTrue(top.isTransparent());
		// Only the line set to hide turns transparent.
		assertFalse(bottom.isTransparent());
		service.onFullscreenOff();
		assertFalse(top.isTransparent());

		// from API 30 on the line reads the system bar insets as it draws: Robolectric shows none
		assertEquals(Color.TRANSPARENT, draw(top).getPixel(50, 2));
		assertTrue(top.isTransparent());
		assertEquals(MIDDLE, draw(bottom).getPixel(50, 2));
	}

	@Test
	public void chargingFlowRunsAlongTheEmptyPartOfTheBatteryLine() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100);
		// A sticky broadcast of level 50 of 100 on AC power, sent before the service starts so the
		// battery line reads it at once.
		app.sendStickyBroadcast(new Intent(battery).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		line(1, Line.Type.BATTERY, Line.Position.TOP, Line.Alignment.START, Line.Style.PLAIN);
		startService();

		// At 50 percent the bar ends at x 160, and particles are counted only from x 200 on, in
		// the empty part.
		assertTrue(particles(draw(view(Line.Position.TOP))) > 0);

		// The new sticky intent, unplugged, replaces the old one.
		app.sendStickyBroadcast(new Intent(battery).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, particles(draw(view(Line.Position.TOP))));
	}

	private static void assertSimilar(int expected, int actual) {
		// Channel differences summed under 16 absorb rounding at gradient steps and segment edges.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
	}

	private static int particles(Bitmap bitmap) {
		int count = 0;
		// Any pixel with some alpha counts, whatever its colour.
		for (int x = 200; x < 320; x++) if (Color.alpha(bitmap.getPixel(x, 2)) > 0) count++;
		return count;
	}
}
