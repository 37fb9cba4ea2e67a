package unnamed;

import android.view.WindowInsetsController;

// Helpers that set or clear system bar appearance flags on a WindowInsetsController.

public abstract class SystemBarsAppearance {
    public static void applyAppearanceMask(final WindowInsetsController windowInsetsController, final int mask) {
        // Clears the bits in mask, because an appearance of 0 under the mask turns every masked
        // flag off.
        windowInsetsController.setSystemBarsAppearance(0, mask);
    }

    public static void setLightNavigationBars(final WindowInsetsController windowInsetsController, final int appearance) {
        // The mask limits the change to that one flag; pass the flag to set it or 0 to clear it.
        windowInsetsController.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setLightStatusBars(final WindowInsetsController windowInsetsController, final int appearance) {
        windowInsetsController.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
