/*
 * Static wrappers that set the pending-intent background activity start mode on an
 * ActivityOptions. The two returning variants hand back what the platform setter returns, so calls
 * can be chained.
 */
package unnamed;

import android.app.ActivityOptions;

public abstract class ActivityOptionsHelper {

    public static ActivityOptions allowBackgroundStartAlways(ActivityOptions options) {
        // Passes the raw mode value 3 unchanged.
        return options.setPendingIntentBackgroundActivityStartMode(3);
    }

    public static void setBackgroundStartMode(ActivityOptions options, int startMode) {
        options.setPendingIntentBackgroundActivityStartMode(startMode);
    }

    public static ActivityOptions allowBackgroundStart(ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
