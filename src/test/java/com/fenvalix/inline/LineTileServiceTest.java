/*
 * Tests the quick-settings tile: a tap either enables and starts LineService or sends it a toggle,
 * and the tile's state and icon follow the stored settings. Each test builds a new tile service
 * and calls onTileAdded, which records the tile as added in the settings bound through
 * LineServiceTest's helper. Time between taps is advanced by idling the main looper, so whether a
 * tap counts as a quick second tap depends only on those calls.
 */
package com.fenvalix.inline;

import android.app.Application;
import android.content.Intent;
import android.service.quicksettings.Tile;

import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's classes are instrumented so that their clock is Robolectric's and taps are timed exactly. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenvalix.inline")
public class LineTileServiceTest {

	private Application app;
	private Settings settings;
	/**
	 * Built anew for each test, with onTileAdded already called.
	 */
	private LineTileService tile;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = LineServiceTest.settings(app);
		tile = Robolectric.buildService(LineTileService.class).create().get();
		tile.onTileAdded();
	}

	@Test
	public void firstTapEnablesAndStartsTheServiceLaterTapsToggleIt() {
		// Starts from disabled and paused, so the first tap has to reset both.
		settings.setServiceEnabled(false);
		settings.setPaused(true);

		tile.onClick();
		assertTrue(settings.isServiceEnabled());
		assertFalse(settings.isPaused());
		// The first tap starts the service with a plain intent, with no toggle extra, and the tile
		// turns active with the on icon.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LineService.class.getName(), start.getComponent().getClassName());
		assertFalse(start.hasExtra(LineService.COMMAND_TOGGLE));
		assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
		assertEquals(R.drawable.ic_tile_on, tile.getQsTile().getIcon().getResId());

		// Advances one second so the next tap is not taken as a quick second tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tile.onClick();
		// A later tap sends the toggle, marks the tile inactive and opens no activity.
		assertTrue(shadowOf(app).getNextStartedService().hasExtra(LineService.COMMAND_TOGGLE));
		assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
		assertNull(shadowOf(app).getNextStartedActivity());

		// a second tap within 250 ms also opens the main screen
		tile.onClick();
		// No time has passed since the previous tap, so this one falls inside the window.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void iconAndStateFollowTheSettingsWhileTheTileIsAdded() {
		// onTileAdded in setUp stored the tile as added.
		assertTrue(settings.isTileAdded());
		tile.onStartListening();
		assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

		// Paused shows as inactive with the off icon.
		settings.setPaused(true);
		tile.onStartListening();
		assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
		assertEquals(R.drawable.ic_tile_off_full, tile.getQsTile().getIcon().getResId());

		settings.setPaused(false);
		// Disabled but not paused is inactive too.
		settings.setServiceEnabled(false);
		tile.onStartListening();
		assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

		// Once removed, settings no longer record the tile, and it stays inactive even with the
		// service enabled.
		tile.onTileRemoved();
		assertFalse(settings.isTileAdded());
		settings.setServiceEnabled(true);
		tile.onStartListening();
		assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
	}
}
