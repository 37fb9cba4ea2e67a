/*
 * Turns a java.util.function.Function call into one of 27 fixed calls, chosen once by the
 * caseIndex given at construction. The stored target is cast on every apply. Indexes 0 through 25
 * need a MaterialDynamicColors target and a DynamicScheme argument. Every other index, negative
 * ones included, goes to the TemperatureCache branch with an Hct argument. Both fields are final,
 * so an instance always takes the same branch, and the creator must pair index, target type and
 * argument type correctly. A mismatch shows up only at apply time, as a ClassCastException.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.Hct;
import com.google.android.material.color.utilities.MaterialDynamicColors;
import com.google.android.material.color.utilities.TemperatureCache;

import java.util.function.Function;

// Resolves a value bound to a MaterialDynamicColors (or, by default, TemperatureCache) instance; caseIndex selects which one.

public final class BoundDynamicColorFunction implements Function {
    /**
     * Branch selector: 0 to 25 pick a MaterialDynamicColors call, and any other value picks the
     * TemperatureCache call.
     */
    public final int caseIndex;
    /**
     * Typed as Object so one class can serve both target types; the runtime type it must have
     * follows from caseIndex.
     */
    public final Object target;

    /**
     * Stores both values without checking, so a wrong pairing is accepted here and fails later
     * inside apply.
     */
    public BoundDynamicColorFunction(final Object target, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    /**
     * The Function interface hands over a raw Object, which each branch casts. For example,
     * caseIndex 25 with a DynamicScheme returns highestSurface for that scheme, while caseIndex 26
     * with an Hct goes to TemperatureCache.a.
     */
    public final Object apply(final Object argument) {
        switch (caseIndex) {
            case 0: {
                // The static helpers take the bound instance explicitly as their first parameter,
                // so every call reuses the same captured target.
                return MaterialDynamicColors.w0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 1: {
                return MaterialDynamicColors.D0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 2: {
                return MaterialDynamicColors.K((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 3: {
                return MaterialDynamicColors.n0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 4: {
                return MaterialDynamicColors.J0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 5: {
                return MaterialDynamicColors.m((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 6: {
                return MaterialDynamicColors.S0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 7: {
                return MaterialDynamicColors.O((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 8: {
                return MaterialDynamicColors.p((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 9: {
                return MaterialDynamicColors.L0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 10: {
                return MaterialDynamicColors.c0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 11: {
                return MaterialDynamicColors.r0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 12: {
                return MaterialDynamicColors.D((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 13: {
                return MaterialDynamicColors.a0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 14: {
                return MaterialDynamicColors.V0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 15: {
                return MaterialDynamicColors.t((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 16: {
                return MaterialDynamicColors.e((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 17: {
                return MaterialDynamicColors.N0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 18: {
                return MaterialDynamicColors.s0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 19: {
                return MaterialDynamicColors.Q((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 20: {
                return MaterialDynamicColors.g((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 21: {
                return MaterialDynamicColors.M0((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 22: {
                return MaterialDynamicColors.u((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 23: {
                return MaterialDynamicColors.s((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 24: {
                return MaterialDynamicColors.V((MaterialDynamicColors)this.target, (DynamicScheme)argument);
            }
            case 25: {
                // This is the only branch that calls an instance method on the target itself
                // instead of passing the target to a static helper.
                return ((MaterialDynamicColors)this.target).highestSurface((DynamicScheme)argument);
            }
            default: {
                // Reached for 26 and above and for negative indexes. A stray index therefore lands
                // here and fails the TemperatureCache cast when the target is a
                // MaterialDynamicColors.
                return TemperatureCache.a((TemperatureCache)this.target, (Hct)argument);
            }
        }
    }
}
