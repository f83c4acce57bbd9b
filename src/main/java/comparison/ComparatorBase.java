/*
 * An abstract class with no members, so it adds no state or behaviour.
 */
package comparison;

public abstract class ComparatorBase {
}
