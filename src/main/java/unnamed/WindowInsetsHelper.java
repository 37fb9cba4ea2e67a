/*
 * Static wrappers for building WindowInsets, either empty or copied from existing insets, and for
 * setting their system, stable, gesture and tappable-element insets. A separate wrapper turns off
 * the navigation-bar contrast the system enforces on a window.
 */
package unnamed;

import android.graphics.Insets;
import android.view.Window;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {

    public static WindowInsets.Builder newBuilder() {
        // Starts from empty insets. newBuilderFrom starts from a copy of existing values, so only
        // the setters called there change anything.
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void disableNavigationBarContrast(Window window) {
        // Passing false stops the system adding its contrast scrim behind a transparent navigation
        // bar.
        window.setNavigationBarContrastEnforced(false);
    }

    public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }
}
