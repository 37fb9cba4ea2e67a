package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

// Resolves one dynamic colour value for the given scheme; caseIndex selects which one.

public final class DynamicColorTokenFunction implements Function {
    /**
     * Fixed at construction; the value alone decides which colour apply returns.
     */
    public final int caseIndex;

    /**
     * Indices outside 0 to 28 are not rejected and resolve through the default case.
     */
    public DynamicColorTokenFunction(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * A non-DynamicScheme argument throws ClassCastException, and null is passed on unchecked.
     */
    public final Object apply(final Object o) {
        // Cases are matched by position, so renumbering changes the colour returned by instances
        // already created.
        switch (caseIndex) {
            case 0: {
                return MaterialDynamicColors.g0((DynamicScheme)o);
            }
            case 1: {
                return MaterialDynamicColors.I0((DynamicScheme)o);
            }
            case 2: {
                return MaterialDynamicColors.h0((DynamicScheme)o);
            }
            case 3: {
                return MaterialDynamicColors.E((DynamicScheme)o);
            }
            case 4: {
                return MaterialDynamicColors.R0((DynamicScheme)o);
            }
            case 5: {
                return MaterialDynamicColors.a((DynamicScheme)o);
            }
            case 6: {
                return MaterialDynamicColors.S((DynamicScheme)o);
            }
            case 7: {
                return MaterialDynamicColors.m0((DynamicScheme)o);
            }
            case 8: {
                return MaterialDynamicColors.v((DynamicScheme)o);
            }
            case 9: {
                return MaterialDynamicColors.Y((DynamicScheme)o);
            }
            case 10: {
                return MaterialDynamicColors.H((DynamicScheme)o);
            }
            case 11: {
                return MaterialDynamicColors.F0((DynamicScheme)o);
            }
            case 12: {
                return MaterialDynamicColors.X((DynamicScheme)o);
            }
            case 13: {
                return MaterialDynamicColors.A((DynamicScheme)o);
            }
            case 14: {
                return MaterialDynamicColors.b((DynamicScheme)o);
            }
            case 15: {
                return MaterialDynamicColors.k0((DynamicScheme)o);
            }
            case 16: {
                return MaterialDynamicColors.Q0((DynamicScheme)o);
            }
            case 17: {
                return MaterialDynamicColors.o0((DynamicScheme)o);
            }
            case 18: {
                return MaterialDynamicColors.W0((DynamicScheme)o);
            }
            case 19: {
                return MaterialDynamicColors.C((DynamicScheme)o);
            }
            case 20: {
                return MaterialDynamicColors.f((DynamicScheme)o);
            }
            case 21: {
                return MaterialDynamicColors.h((DynamicScheme)o);
            }
            case 22: {
                return MaterialDynamicColors.U((DynamicScheme)o);
            }
            case 23: {
                return MaterialDynamicColors.k((DynamicScheme)o);
            }
            case 24: {
                return MaterialDynamicColors.c((DynamicScheme)o);
            }
            case 25: {
                return MaterialDynamicColors.w((DynamicScheme)o);
            }
            case 26: {
                return MaterialDynamicColors.Y0((DynamicScheme)o);
            }
            case 27: {
                return MaterialDynamicColors.d0((DynamicScheme)o);
            }
            case 28: {
                return MaterialDynamicColors.F((DynamicScheme)o);
            }
            // Any unmatched index, including negatives, ends up here.
            default: {
                return MaterialDynamicColors.W((DynamicScheme)o);
            }
        }
    }
}
