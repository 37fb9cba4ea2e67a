/*
 * Maps a DynamicScheme to the result of one of 30 static MaterialDynamicColors calls, picked by
 * the caseIndex fixed at construction. The instance keeps only that index, so one object can be
 * applied to many schemes. The argument is cast to DynamicScheme on each call, so other types
 * throw ClassCastException. The numbering is independent of the sibling classes: index 5 calls a
 * here, y in DynamicColorRoleFunction and e0 in DynamicColorSchemeFunction.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

// Resolves one dynamic colour value for the given scheme; caseIndex selects which one.

public final class DynamicColorTokenFunction implements Function {
    /**
     * 0 to 28 pick explicit branches; any other value, including negatives, runs the default
     * branch.
     */
    public final int caseIndex;

    /**
     * No range check is made, since out-of-range indexes are routed to the default branch rather
     * than rejected.
     */
    public DynamicColorTokenFunction(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * Returns the chosen helper's result as is, with no caching between calls; a null argument
     * passes the cast and reaches the helper as null.
     */
    public final Object apply(final Object scheme) {
        switch (caseIndex) {
            case 0: {
                return MaterialDynamicColors.g0((DynamicScheme)scheme);
            }
            case 1: {
                return MaterialDynamicColors.I0((DynamicScheme)scheme);
            }
            case 2: {
                return MaterialDynamicColors.h0((DynamicScheme)scheme);
            }
            case 3: {
                return MaterialDynamicColors.E((DynamicScheme)scheme);
            }
            case 4: {
                return MaterialDynamicColors.R0((DynamicScheme)scheme);
            }
            case 5: {
                return MaterialDynamicColors.a((DynamicScheme)scheme);
            }
            case 6: {
                return MaterialDynamicColors.S((DynamicScheme)scheme);
            }
            case 7: {
                return MaterialDynamicColors.m0((DynamicScheme)scheme);
            }
            case 8: {
                return MaterialDynamicColors.v((DynamicScheme)scheme);
            }
            case 9: {
                return MaterialDynamicColors.Y((DynamicScheme)scheme);
            }
            case 10: {
                return MaterialDynamicColors.H((DynamicScheme)scheme);
            }
            case 11: {
                return MaterialDynamicColors.F0((DynamicScheme)scheme);
            }
            case 12: {
                return MaterialDynamicColors.X((DynamicScheme)scheme);
            }
            case 13: {
                return MaterialDynamicColors.A((DynamicScheme)scheme);
            }
            case 14: {
                return MaterialDynamicColors.b((DynamicScheme)scheme);
            }
            case 15: {
                return MaterialDynamicColors.k0((DynamicScheme)scheme);
            }
            case 16: {
                return MaterialDynamicColors.Q0((DynamicScheme)scheme);
            }
            case 17: {
                return MaterialDynamicColors.o0((DynamicScheme)scheme);
            }
            case 18: {
                return MaterialDynamicColors.W0((DynamicScheme)scheme);
            }
            case 19: {
                return MaterialDynamicColors.C((DynamicScheme)scheme);
            }
            case 20: {
                return MaterialDynamicColors.f((DynamicScheme)scheme);
            }
            case 21: {
                return MaterialDynamicColors.h((DynamicScheme)scheme);
            }
            case 22: {
                return MaterialDynamicColors.U((DynamicScheme)scheme);
            }
            case 23: {
                return MaterialDynamicColors.k((DynamicScheme)scheme);
            }
            case 24: {
                return MaterialDynamicColors.c((DynamicScheme)scheme);
            }
            case 25: {
                return MaterialDynamicColors.w((DynamicScheme)scheme);
            }
            case 26: {
                return MaterialDynamicColors.Y0((DynamicScheme)scheme);
            }
            case 27: {
                return MaterialDynamicColors.d0((DynamicScheme)scheme);
            }
            case 28: {
                return MaterialDynamicColors.F((DynamicScheme)scheme);
            }
            default: {
                // Reached by every index outside 0 to 28, so a mistyped index silently gives this
                // result.
                return MaterialDynamicColors.W((DynamicScheme)scheme);
            }
        }
    }
}
