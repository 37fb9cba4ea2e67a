/*
 * Maps a DynamicScheme to the result of one of 30 static MaterialDynamicColors calls, picked by
 * the caseIndex fixed at construction. Nothing but the index is stored, so instances carry no
 * scheme and can be applied to any number of schemes. The argument is cast to DynamicScheme on
 * every call, so passing anything else throws ClassCastException. Index numbers are local to this
 * class: index 0 calls x0 here, but i0 in DynamicColorRoleFunction and g0 in
 * DynamicColorTokenFunction.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

// Resolves one dynamic colour value for the given scheme; caseIndex selects which one.

public final class DynamicColorSchemeFunction implements Function {
    /**
     * 0 to 28 select explicit branches; every other value, including negatives and 29, runs the
     * default branch.
     */
    public final int caseIndex;

    /**
     * Accepts any int, since out-of-range values are not rejected but routed to the default
     * branch.
     */
    public DynamicColorSchemeFunction(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * Resolves afresh on each call and returns the helper's result unchanged; a null scheme passes
     * the cast and reaches the chosen helper as null.
     */
    public final Object apply(final Object scheme) {
        switch (caseIndex) {
            case 0: {
                return MaterialDynamicColors.x0((DynamicScheme)scheme);
            }
            case 1: {
                return MaterialDynamicColors.f0((DynamicScheme)scheme);
            }
            case 2: {
                return MaterialDynamicColors.j((DynamicScheme)scheme);
            }
            case 3: {
                return MaterialDynamicColors.G0((DynamicScheme)scheme);
            }
            case 4: {
                return MaterialDynamicColors.P((DynamicScheme)scheme);
            }
            case 5: {
                return MaterialDynamicColors.e0((DynamicScheme)scheme);
            }
            case 6: {
                return MaterialDynamicColors.u0((DynamicScheme)scheme);
            }
            case 7: {
                return MaterialDynamicColors.G((DynamicScheme)scheme);
            }
            case 8: {
                return MaterialDynamicColors.N((DynamicScheme)scheme);
            }
            case 9: {
                return MaterialDynamicColors.R((DynamicScheme)scheme);
            }
            case 10: {
                return MaterialDynamicColors.B0((DynamicScheme)scheme);
            }
            case 11: {
                return MaterialDynamicColors.Z0((DynamicScheme)scheme);
            }
            case 12: {
                return MaterialDynamicColors.P0((DynamicScheme)scheme);
            }
            case 13: {
                return MaterialDynamicColors.Z((DynamicScheme)scheme);
            }
            case 14: {
                return MaterialDynamicColors.n((DynamicScheme)scheme);
            }
            case 15: {
                return MaterialDynamicColors.J((DynamicScheme)scheme);
            }
            case 16: {
                return MaterialDynamicColors.T((DynamicScheme)scheme);
            }
            case 17: {
                return MaterialDynamicColors.z0((DynamicScheme)scheme);
            }
            case 18: {
                return MaterialDynamicColors.U0((DynamicScheme)scheme);
            }
            case 19: {
                return MaterialDynamicColors.l((DynamicScheme)scheme);
            }
            case 20: {
                return MaterialDynamicColors.E0((DynamicScheme)scheme);
            }
            case 21: {
                return MaterialDynamicColors.p0((DynamicScheme)scheme);
            }
            case 22: {
                return MaterialDynamicColors.L((DynamicScheme)scheme);
            }
            case 23: {
                return MaterialDynamicColors.X0((DynamicScheme)scheme);
            }
            case 24: {
                return MaterialDynamicColors.q0((DynamicScheme)scheme);
            }
            case 25: {
                return MaterialDynamicColors.H0((DynamicScheme)scheme);
            }
            case 26: {
                return MaterialDynamicColors.d((DynamicScheme)scheme);
            }
            case 27: {
                return MaterialDynamicColors.A0((DynamicScheme)scheme);
            }
            case 28: {
                return MaterialDynamicColors.B((DynamicScheme)scheme);
            }
            default: {
                // Catches all indexes outside 0 to 28, so a wrong index gives this call's result
                // rather than an error.
                return MaterialDynamicColors.M((DynamicScheme)scheme);
            }
        }
    }
}
