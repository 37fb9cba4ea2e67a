/*
 * Static shortcuts that forward each call unchanged to Kotlin standard-library collection helpers.
 */
package kotlin.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;
import kotlin.text.MatcherMatchResult$groups$1;

public abstract class CollectionsKt extends CollectionsKt___CollectionsKt {
    public static Object f(Collection collection) {
        return CollectionsKt___CollectionsKt.single(collection);
    }

    /**
     * Returns the iterable's size when it is a Collection, otherwise 10, so the result is only a
     * capacity hint, not a count.
     */
    public static int b(Iterable iterable) {
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, 10);
    }

    public static boolean c(Collection collection, Object element) {
        return CollectionsKt___CollectionsKt.contains(collection, element);
    }

    public static Object d(Set set) {
        return CollectionsKt___CollectionsKt.firstOrNull(set);
    }

    /**
     * Pairs elements by position; the result is as long as the shorter input, so extra elements of
     * the longer one are dropped.
     */
    public static List g(List list, ArrayList arrayList) {
        return CollectionsKt___CollectionsKt.zip(list, arrayList);
    }

    public static Sequence a(IntRange intRange) {
        return CollectionsKt___CollectionsKt.asSequence(intRange);
    }

    public static IntRange e(MatcherMatchResult$groups$1 groups) {
        return CollectionsKt__CollectionsKt.getIndices(groups);
    }
}
