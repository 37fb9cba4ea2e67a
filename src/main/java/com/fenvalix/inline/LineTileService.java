/*
 * Quick settings tile that turns the line service on, or toggles it between shown and paused when
 * it is already enabled. Its icon and active state are read from Settings: service enabled,
 * paused, and whether the tile has been added. The static refresh asks the system to bind the tile
 * so that onStartListening redraws it. Two clicks within 250 ms also open MainActivity.
 */
package com.fenvalix.inline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import unnamed.ContextHelper;
import unnamed.TileHelper;

public class LineTileService extends TileService {

	/**
	 * -1 means this instance has seen no click yet, so the first click never counts as a double
	 * tap.
	 */
	private long lastClicked = -1;

	@Override
	public void onClick() {
		super.onClick();

		AppContext.getInstance().init(getApplicationContext());

		// A disabled service is enabled, unpaused and started, and the tile is set active right
		// away. Otherwise a toggle command goes to the running service.
		if (!AppContext.settings().isServiceEnabled()) {
			AppContext.settings().setServiceEnabled(true);
			AppContext.settings().setPaused(false);
			LineService.startService(getApplicationContext(), "TILE");
			refresh(false);
		} else {
			Intent toggleServiceIntent = new Intent(this, LineService.class);
			// "toggle" is the same key as LineService.COMMAND_TOGGLE.
			toggleServiceIntent.putExtra("toggle", true);

			try {
				ContextCompat.startForegroundService(this, toggleServiceIntent);
			} catch (Exception e) {
				Logger.logSevere(e);
			}

			refresh(!new Settings(getApplicationContext()).isPaused());
		}

		// Example: clicks at t and t+200 ms open MainActivity, while clicks at t and t+300 ms do
		// not.
		if (lastClicked != -1 && System.currentTimeMillis() - lastClicked < 250) {
			Intent settingsIntent = new Intent(getApplicationContext(), MainActivity.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsIntent);
		}
		lastClicked = System.currentTimeMillis();
	}
	@Override
	public void onStartListening() {
		super.onStartListening();
		AppContext.getInstance().init(getApplicationContext());
		refresh();
	}

	@Override
	public void onTileAdded() {
		super.onTileAdded();
		AppContext.getInstance().init(getApplicationContext());
		Settings settings = new Settings(getApplicationContext());
		settings.setTileAdded(true);
		refresh();
	}

	@Override
	public void onTileRemoved() {
		super.onTileRemoved();
		Settings settings = new Settings(getApplicationContext());
		settings.setTileAdded(false);
	}

	/**
	 * on=true shows the off icon and marks the tile inactive, and false shows the on icon and
	 * marks it active. Nothing is drawn below N, when the tile is not marked added, or when
	 * TileHelper returns no tile.
	 */
	public void refresh(boolean on) {
		Logger.logInfo("Tile: refresh, paused" + on);
		AppContext.getInstance().init(ContextHelper.getAppContext(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && new Settings(ContextHelper.getAppContext(this)).isTileAdded()) {
			Tile tile = TileHelper.getTile(this);
			if (tile != null) {
				if (!on) {
					tile.setIcon(Icon.createWithResource(this, R.drawable.ic_tile_on));
					TileHelper.setActive(tile);
				} else {
					tile.setIcon(Icon.createWithResource(this, R.drawable.ic_tile_off_full));
					TileHelper.setInactive(tile);
				}
				tile.setContentDescription(ContextHelper.getAppContext(this).getResources().getString(R.string.app_name));
				tile.setLabel(getString(R.string.app_name));
				tile.updateTile();
			}
		}
	}

	private void refresh() {
		// Passes true, meaning the inactive look, when the service is paused or disabled.
		refresh(new Settings(ContextHelper.getAppContext(this)).isPaused() || !new Settings(ContextHelper.getAppContext(this)).isServiceEnabled());
	}

	public static void refresh(Context context) {
		// Nothing is redrawn directly here. The listening request makes the system call
		// onStartListening, which reads Settings and updates the tile.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && new Settings(context).isTileAdded()) {
			TileHelper.requestListeningState(context, new ComponentName(context, LineTileService.class));
		}
	}

}
