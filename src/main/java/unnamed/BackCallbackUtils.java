/*
 * Casts objects to OnBackInvokedCallback and registers back callbacks with a window's dispatcher.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackUtils {
    public static OnBackInvokedCallback castToBackCallback(Object instance) {
        return (OnBackInvokedCallback) instance;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, androidx.appcompat.app.b callback) {
        // PRIORITY_OVERLAY puts this callback ahead of callbacks registered at default priority.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
