/*
 * Static wrappers for quick settings tiles: fetch a LineTileService's tile, set its state, and
 * request listening for a tile service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.fenvalix.inline.LineTileService;

public abstract class TileHelper {
    /**
     * setState changes only this local Tile object; the system shows the new state after
     * updateTile is called.
     */
    public static void setInactive(Tile tile) {
        tile.setState(Tile.STATE_INACTIVE);
    }

    public static Tile getTile(LineTileService tileService) {
        return tileService.getQsTile();
    }

    public static void requestListeningState(Context context, ComponentName componentName) {
        TileService.requestListeningState(context, componentName);
    }

    public static void setActive(Tile tile) {
        tile.setState(Tile.STATE_ACTIVE);
    }
}
