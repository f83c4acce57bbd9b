/*
 * Array helpers: one builds a new array with a reference array's runtime element type, and the
 * other rejects an end index beyond size.
 */
package support.collections

@Suppress("UNCHECKED_CAST")
internal fun <T> arrayOfNullsLike(reference: Array<T>, size: Int): Array<T> {
    return java.lang.reflect.Array.newInstance(reference::class.java.componentType, size) as Array<T>
}

internal fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}
