/*
 * Wrappers that build window insets animations and their bounds and set insets on a WindowInsets
 * builder. There is also an empty method.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsUtils {
    /**
     * Has an empty body; a call has no effect.
     */
    public static void noOp() {
    }

    public static WindowInsetsAnimation.Bounds newBounds(Insets lowerBound, Insets upperBound) {
        // The lower and upper bound insets are passed in that order.
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation newWindowInsetsAnimation(int typeMask, Interpolator interpolator, long duration) {
        // The duration is passed straight to the constructor, in milliseconds as the platform
        // defines it.
        return new WindowInsetsAnimation(typeMask, interpolator, duration);
    }

    public static void setBuilderInsets(WindowInsets.Builder builder, int type, Insets insets) {
        // The type is an insets type mask; the given insets are stored for those types on the
        // builder.
        builder.setInsets(type, insets);
    }
}
