/*
 * Both entry points go through NaturalComparator.NATURAL, so a direct comparison and a sort with
 * naturalOrder order values the same way.
 */
package comparison;

import java.util.Comparator;

/**
 * Forwards to the shared ascending comparator.
 */
public abstract class Comparisons {
    public static int compareNatural(final Comparable a, final Comparable b) {
        return NaturalComparator.NATURAL.compareNatural(a, b);
    }

    public static Comparator naturalOrder() {
        return NaturalComparator.NATURAL;
    }
}
