/*
 * Singleton comparator that orders Comparable values in descending order by calling compareTo with
 * the operands swapped, and rejects null arguments. Its reversed() returns the natural-order
 * singleton, so the two form a pair.
 */
package comparison;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

final class ReverseNaturalComparator implements Comparator {
    public static final ReverseNaturalComparator REVERSE = new ReverseNaturalComparator();

    private ReverseNaturalComparator() {
    }

    public int compareReverse(final Comparable a, final Comparable b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        // Swapping the operands inverts the sign: for 1 and 2, natural order gives a negative
        // result, while 2.compareTo(1) here gives a positive one.
        return b.compareTo(a);
    }

    @Override
    public int compare(final Object a, final Object b) {
        return compareReverse((Comparable) a, (Comparable) b);
    }

    @Override
    public final Comparator reversed() {
        return NaturalComparator.NATURAL;
    }
}
