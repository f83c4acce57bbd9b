/*
 * Returns an array's only element by switching on its length: 0 throws NoSuchElementException, 1
 * returns element 0, and 2 or more throws IllegalArgumentException.
 */
package collections;

public abstract class ArrayOps {
    /**
     * Returns the only element of the array; an empty array or one with several elements is an
     * error.
     */
    public static <T> T single(T[] array) {
        switch (array.length) {
            case 0:
                throw new java.util.NoSuchElementException("Array is empty.");
            case 1:
                return array[0];
            default:
                throw new IllegalArgumentException("Array has more than one element.");
        }
    }
}
