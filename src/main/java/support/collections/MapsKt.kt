@file:JvmName("MapsKt")

package support.collections

/**
 * Returns the shared empty read-only map.
 */
@Suppress("UNCHECKED_CAST")
public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

/**
 * Returns the read-only map as is if it's empty or if it has more than one element;
 * or returns a singleton map if it has only one element.
 */
public fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> {
    return when (size) {
        // Every empty result shares the same instance.
        0 -> emptyMap()
        1 -> toSingleEntryMap()
        else -> this
    }
}

/**
 * Appends all the given [pairs] into a given [destination] MutableMap.
 * If any of pairs have keys already present in [destination] they are overwritten.
 */
public fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Iterable<Pair<K, V>>): Unit {
    // A later pair overwrites an earlier one with the same key, e.g. [(a,1),(a,2)] gives {a=2}.
    pairs.forEach { put(it.first, it.second) }
}

/**
 * Returns a [Map] containing key-value pairs provided by [pairs].
 */
public fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    if (this is Collection) {
        return when (size) {
            0 -> emptyMap()
            // For a List, index 0 avoids creating an iterator.
            1 -> singleEntryMapOf(if (this is List) this[0] else iterator().next())
            else -> toMapTo(LinkedHashMap<K, V>(mapCapacity(size)))
        }
    }
    // Without a known size, the map is built first and then shrunk if it holds zero or one entry.
    return toMapTo(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
}

/**
 * Returns a [MutableMap] filled with all key-value pairs provided by this [Iterable].
 */
public fun <K, V, M: MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(destination: M): M {
    destination.putAllPairs(this)
    return destination
}

/**
 * Returns an optimized map containing all key-value pairs of original map.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
public fun <K, V> Map<K, V>.copyToMap(): Map<K, V> {
    return when(size) {
        0 -> emptyMap()
        1 -> this.toSingleEntryMap()
        else -> toLinkedHashMap()
    }
}

/**
 * Returns a [LinkedHashMap] instance populated with the elements of `this` map with [LinkedHashMap] constructor.
 * The elements are inserted in the same order as in the original map.
 */
public fun <K, V> Map<K, V>.toLinkedHashMap(): MutableMap<K, V> {
    return LinkedHashMap<K, V>(this)
}

/**
 * The shared empty read-only map.
 */
internal object EmptyMap : Map<Any?, Nothing> {
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"

    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true

    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()
}

/**
 * Returns an immutable map holding only the given pair.
 */
public fun <K, V> singleEntryMapOf(pair: Pair<K, V>): Map<K, V> = java.util.Collections.singletonMap(pair.first, pair.second)

/**
 * Returns an immutable map holding the only entry of this map.
 */
public fun <K, V> Map<out K, V>.toSingleEntryMap(): Map<K, V> = with(entries.iterator().next()) { java.util.Collections.singletonMap(key, value) }

/**
 * Returns the initial capacity of a hash map that holds [expectedSize] entries without growing.
 */
public fun mapCapacity(expectedSize: Int): Int = when {
    expectedSize < 0 -> expectedSize
    expectedSize < 3 -> expectedSize + 1
    expectedSize < (1 shl 30) -> ((expectedSize / 0.75F) + 1.0F).toInt()
    else -> Int.MAX_VALUE
}
