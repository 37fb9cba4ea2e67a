/*
 * Runnable that carries a target, an integer code and a payload to a DeviceProfileWriter for kind
 * 0, or to a ProfileInstaller diagnostics callback for any other kind.
 */
package unnamed;

import androidx.profileinstaller.DeviceProfileWriter;
import androidx.profileinstaller.ProfileInstaller;

public final class ProfileRunnable implements Runnable {

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DeviceProfileWriter.a((DeviceProfileWriter) target, code, payload);
                return;
            default:
                ProfileInstaller.a((ProfileInstaller.DiagnosticsCallback) target, code, payload);
                return;
        }
    }

    public final int code;
    // Selects which callback run() forwards to.
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * The parameter order is target, code, kind, payload, so swapping the two int arguments code
     * and kind still compiles and silently changes the branch.
     */
    public ProfileRunnable(Object target, int code, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }
}
