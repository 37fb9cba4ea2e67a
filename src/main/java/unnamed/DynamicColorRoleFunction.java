package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

// Resolves one dynamic colour value for the given scheme; caseIndex selects which one.

public final class DynamicColorRoleFunction implements Function {
    /**
     * Fixed at construction; values outside 0 to 17 are not rejected.
     */
    public final int caseIndex;

    public DynamicColorRoleFunction(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * The argument must be a DynamicScheme or the cast throws; null is passed on unchecked.
     */
    public final Object apply(final Object o) {
        // Each index maps by position to one colour, so inserting a case shifts the meaning of
        // every later index.
        switch (caseIndex) {
            case 0: {
                return MaterialDynamicColors.i0((DynamicScheme)o);
            }
            case 1: {
                return MaterialDynamicColors.T0((DynamicScheme)o);
            }
            case 2: {
                return MaterialDynamicColors.b0((DynamicScheme)o);
            }
            case 3: {
                return MaterialDynamicColors.I((DynamicScheme)o);
            }
            case 4: {
                return MaterialDynamicColors.l0((DynamicScheme)o);
            }
            case 5: {
                return MaterialDynamicColors.y((DynamicScheme)o);
            }
            case 6: {
                return MaterialDynamicColors.x((DynamicScheme)o);
            }
            case 7: {
                return MaterialDynamicColors.o((DynamicScheme)o);
            }
            case 8: {
                return MaterialDynamicColors.K0((DynamicScheme)o);
            }
            case 9: {
                return MaterialDynamicColors.C0((DynamicScheme)o);
            }
            case 10: {
                return MaterialDynamicColors.z((DynamicScheme)o);
            }
            case 11: {
                return MaterialDynamicColors.j0((DynamicScheme)o);
            }
            case 12: {
                return MaterialDynamicColors.t0((DynamicScheme)o);
            }
            case 13: {
                return MaterialDynamicColors.i((DynamicScheme)o);
            }
            case 14: {
                return MaterialDynamicColors.q((DynamicScheme)o);
            }
            case 15: {
                return MaterialDynamicColors.O0((DynamicScheme)o);
            }
            case 16: {
                return MaterialDynamicColors.y0((DynamicScheme)o);
            }
            case 17: {
                return MaterialDynamicColors.v0((DynamicScheme)o);
            }
            // Every unmatched index lands here, so an out-of-range value still returns a colour.
            default: {
                return MaterialDynamicColors.r((DynamicScheme)o);
            }
        }
    }
}
