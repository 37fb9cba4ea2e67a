/*
 * Maps a DynamicScheme to the result of one of 19 static MaterialDynamicColors calls, picked by
 * the caseIndex fixed at construction. No instance is captured, so one object per index can be
 * reused for any number of schemes. The scheme is the only input and is cast from the Function
 * argument on every call, so any other argument type throws ClassCastException. The same index
 * selects a different call in each sibling Function class in this package: index 0 here calls i0,
 * while DynamicColorSchemeFunction's index 0 calls x0.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

// Resolves one dynamic colour value for the given scheme; caseIndex selects which one.

public final class DynamicColorRoleFunction implements Function {
    /**
     * 0 to 17 select explicit branches; any other value, negative included, falls to the default
     * branch.
     */
    public final int caseIndex;

    public DynamicColorRoleFunction(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * No field stores a result, so each call resolves again against the scheme it is given.
     */
    public final Object apply(final Object scheme) {
        switch (caseIndex) {
            case 0: {
                return MaterialDynamicColors.i0((DynamicScheme)scheme);
            }
            case 1: {
                return MaterialDynamicColors.T0((DynamicScheme)scheme);
            }
            case 2: {
                return MaterialDynamicColors.b0((DynamicScheme)scheme);
            }
            case 3: {
                return MaterialDynamicColors.I((DynamicScheme)scheme);
            }
            case 4: {
                return MaterialDynamicColors.l0((DynamicScheme)scheme);
            }
            case 5: {
                return MaterialDynamicColors.y((DynamicScheme)scheme);
            }
            case 6: {
                return MaterialDynamicColors.x((DynamicScheme)scheme);
            }
            case 7: {
                return MaterialDynamicColors.o((DynamicScheme)scheme);
            }
            case 8: {
                return MaterialDynamicColors.K0((DynamicScheme)scheme);
            }
            case 9: {
                return MaterialDynamicColors.C0((DynamicScheme)scheme);
            }
            case 10: {
                return MaterialDynamicColors.z((DynamicScheme)scheme);
            }
            case 11: {
                return MaterialDynamicColors.j0((DynamicScheme)scheme);
            }
            case 12: {
                return MaterialDynamicColors.t0((DynamicScheme)scheme);
            }
            case 13: {
                return MaterialDynamicColors.i((DynamicScheme)scheme);
            }
            case 14: {
                return MaterialDynamicColors.q((DynamicScheme)scheme);
            }
            case 15: {
                return MaterialDynamicColors.O0((DynamicScheme)scheme);
            }
            case 16: {
                return MaterialDynamicColors.y0((DynamicScheme)scheme);
            }
            case 17: {
                return MaterialDynamicColors.v0((DynamicScheme)scheme);
            }
            default: {
                // Catches every index outside 0 to 17, so a mistyped index quietly yields this
                // result instead of failing.
                return MaterialDynamicColors.r((DynamicScheme)scheme);
            }
        }
    }
}
