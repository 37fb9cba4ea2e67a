/*
 * Thin wrappers over platform calls for registering broadcast receivers, setting a configuration's
 * color mode, clipping a canvas, changing font variation settings and marking a text input layout
 * as important for autofill.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ContextCompatUtils {
    public static void registerReceiverWithPermission(
            Context context, BroadcastReceiver receiver,
            IntentFilter filter, int flags) {
        // Only senders that hold the named Play Billing permission can reach this receiver. The
        // null scheduler makes onReceive run on the main thread.
        context.registerReceiver(receiver, filter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // Writes the public field directly; nothing is applied until the configuration is used
        // somewhere.
        configuration.colorMode = colorMode;
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static void resetFontVariation(TextPaint textPaint) {
        // Passing null clears any font variation settings on the paint.
        textPaint.setFontVariationSettings(null);
    }

    public static void setFontVariation(TextPaint textPaint, String fontVariationSettings) {
        textPaint.setFontVariationSettings(fontVariationSettings);
    }

    public static void enableAutofillImportance(TextInputLayout layout) {
        // Marks the layout as important for autofill, so autofill services consider it.
        layout.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void registerReceiver(
            Context context, BroadcastReceiver receiver,
            IntentFilter filter, int flags) {
        // Unlike registerReceiverWithPermission, senders need no particular permission.
        context.registerReceiver(receiver, filter, flags);
    }
}
