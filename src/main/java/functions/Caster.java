/*
 * A single-method interface from Object to Object, so a lambda can implement it.
 */
package functions;

/**
 * Cast function handed to AbstractKey: returns the element as the key's element type.
 */
public interface Caster {
    Object cast(Object element);
}
