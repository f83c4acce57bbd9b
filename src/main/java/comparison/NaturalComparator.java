/*
 * Singleton comparator that orders Comparable values by their own compareTo and rejects null
 * arguments. Reversing it gives the reverse-order singleton, whose reversed() in turn gives this
 * one back, so no new comparators are allocated.
 */
package comparison;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

final class NaturalComparator implements Comparator {
    public static final NaturalComparator NATURAL = new NaturalComparator();

    private NaturalComparator() {
    }

    public int compareNatural(final Comparable a, final Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    @Override
    public int compare(final Object a, final Object b) {
        // Both arguments must be Comparable, or this cast throws ClassCastException.
        return compareNatural((Comparable) a, (Comparable) b);
    }

    @Override
    public final Comparator reversed() {
        return ReverseNaturalComparator.REVERSE;
    }
}
