/*
 * Wrappers for platform calls: an accessibility-adjusted timeout, saving styleable attribute data
 * for a CoordinatorLayout, and binding a service through an executor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public abstract class ServiceUtils {
    /**
     * Returns 10000 ms unless the user's accessibility timeout preference, applied with the
     * content flags 6, gives another value.
     */
    public static int recommendedTimeout(AccessibilityManager accessibilityManager) {
        //noinspection MagicNumber,MagicNumber
        return accessibilityManager.getRecommendedTimeoutMillis(10000, 6);
    }

    public static void saveStyleableAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray, int styleAttr) {
        // The style argument is passed as the default style resource, with the default style
        // attribute set to 0.
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, 0, styleAttr);
    }

    /**
     * The flags are passed through unchanged, and connection callbacks arrive on the given
     * executor.
     */
    public static boolean bindServiceWithExecutor(
            Context context, Intent intent,
            ServiceConnection connection, int flags, Executor executor) {
        return context.bindService(intent, flags, executor, connection);
    }

    public static boolean bindServiceWithExecutorService(
            Context context, Intent intent,
            ExecutorService executor, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if it is not already running while the binding
        // exists.
        return context.bindService(intent, Context.BIND_AUTO_CREATE, executor, connection);
    }

    /**
     * The reverse of saveStyleableAttributes: the style argument goes in as the default style
     * attribute, and the default style resource is 0.
     */
    public static void saveStyleableAttributesReversed(CoordinatorLayout coordinatorLayout, Context context, int[] attrs, AttributeSet attributeSet, TypedArray typedArray, int styleAttr) {
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs, attributeSet, typedArray, styleAttr, 0);
    }
}
