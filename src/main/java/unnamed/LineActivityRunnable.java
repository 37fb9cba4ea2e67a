/*
 * Runnable bound to one LineActivity that, when run, calls either the refresh or the finish
 * routine.
 */
package unnamed;

import com.fenvalix.inline.LineActivity;

public final class LineActivityRunnable implements Runnable {
    public final int kind;
    public final LineActivity activity;

    public LineActivityRunnable(LineActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LineActivity activity = this.activity;
        // Kind 0 runs the refresh routine; any other kind runs the finish routine.
        switch (kind) {
            case 0:
                LineActivity.runDelayedRefresh(activity);
                return;
            default:
                LineActivity.runDelayedFinish(activity);
        }
    }
}
