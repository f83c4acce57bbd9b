/*
 * Key that can stand for a base key and narrows elements through a supplied cast function. isKeyOf
 * accepts either this key itself or the stored base. tryCast hands the element to the Caster.
 */
package coroutine.context;

import functions.Caster;

import kotlin.jvm.internal.Intrinsics;

/**
 * Key that matches itself and its base key, and casts elements with the given cast function.
 */
public abstract class AbstractKey implements ElementLookup.Key2 {
    private final Caster safeCast;
    private final ElementLookup.Key2 baseKey;

    public AbstractKey(ElementLookup.Key2 baseKey, Caster safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // A base key that is itself an AbstractKey is replaced by that key's own base, so nested
        // keys all share the root base. isKeyOf then matches that root rather than the
        // intermediate key.
        this.baseKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).baseKey : baseKey;
    }

    public final boolean isKeyOf(ElementLookup.Key2 key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Identity comparison on both sides; an equal but distinct key object does not match.
        return key == this || baseKey == key;
    }

    public final ElementLookup.Element tryCast(ElementLookup.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (ElementLookup.Element) safeCast.cast(element);
    }
}
