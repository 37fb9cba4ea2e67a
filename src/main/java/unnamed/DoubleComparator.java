/*
 * Orders boxed Doubles with Double.compareTo, which puts -0.0 before 0.0 and NaN last.
 */
package unnamed;

import java.util.Comparator;

public final class DoubleComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        return ((Double) lhs).compareTo((Double) rhs);
    }
}
