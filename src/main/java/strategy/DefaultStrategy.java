/*
 * Implements Strategy, which declares no methods, so this class adds no behaviour.
 */
package strategy;

public class DefaultStrategy implements Strategy {
}
