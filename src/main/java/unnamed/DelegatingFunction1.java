/*
 * Wraps a collection as a one-argument function, so each invocation passes the stored collection
 * and the argument to a library helper chosen by kind.
 */
package unnamed;

import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatcherMatchResult$groups$1;

public final class DelegatingFunction1 implements Function1 {
    public final int kind;
    public final AbstractCollection collection;

    public DelegatingFunction1(AbstractCollection collection, int kind) {
        this.kind = kind;
        this.collection = collection;
    }

    @Override
    public final Object invoke(Object value) {
        AbstractCollection collection = this.collection;
        switch (kind) {
            case 0:
                return AbstractCollection.a(collection, value);
            // For kinds other than 0, the collection must be a MatcherMatchResult$groups$1 and the
            // argument an Integer, or a ClassCastException is thrown.
            default:
                return MatcherMatchResult$groups$1.b((MatcherMatchResult$groups$1) collection, (Integer) value);
        }
    }
}
