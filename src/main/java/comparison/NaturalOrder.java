/*
 * Static entry points for natural ordering, each delegating to the matching Comparisons method.
 */
package comparison;

import java.util.Comparator;

public abstract class NaturalOrder extends ComparatorBase {
    public static int compareNatural(final Comparable a, final Comparable b) {
        return Comparisons.compareNatural(a, b);
    }

    public static Comparator naturalOrder() {
        return Comparisons.naturalOrder();
    }
}
