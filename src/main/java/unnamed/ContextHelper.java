/*
 * Static helper that returns the application context of a LineTileService.
 */
package unnamed;

import android.content.Context;

import com.fenvalix.inline.LineTileService;

public abstract class ContextHelper {
    public static Context getAppContext(LineTileService service) {
        return service.getApplicationContext();
    }
}
