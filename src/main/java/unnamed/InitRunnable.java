/*
 * Runnable that runs one startup step with a captured Context. kind 0 calls AppCompatDelegate,
 * while kind 1 and every other kind call two different ProfileInstallerInitializer methods.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

public final class InitRunnable implements Runnable {

    @Override
    public final void run() {
        // Only 0 and 1 are matched exactly, so a kind of 2, 7 or -1 all reach the last branch.
        switch (this.kind) {
            case 0:
                AppCompatDelegate.a(context);
                return;
            case 1:
                ProfileInstallerInitializer.b(context);
                return;
            default:
                ProfileInstallerInitializer.a(context);
                return;
        }
    }

    public final Context context;
    // Selects which initialization step run() performs.
    public final int kind;

    public InitRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}
