/*
 * Reads the captured ViewConfiguration on every get instead of storing a value, returning the int
 * getter's result boxed as an Integer.
 */
package unnamed;

import android.view.ViewConfiguration;

import androidx.core.util.Supplier;

// Supplies the scaled maximum (case 0) or minimum fling velocity of a ViewConfiguration.

public final class FlingVelocitySupplier implements Supplier {
    public final int caseIndex;
    public final ViewConfiguration configuration;

    public FlingVelocitySupplier(final ViewConfiguration configuration, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.configuration = configuration;
    }

    public final Object get() {
        switch (caseIndex) {
            case 0: {
                // The int is autoboxed so it fits Supplier's Object return type.
                return this.configuration.getScaledMaximumFlingVelocity();
            }
            default: {
                // Every caseIndex other than 0 lands here.
                return this.configuration.getScaledMinimumFlingVelocity();
            }
        }
    }
}
