package coroutine.context;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for elements that return the key given at construction.
 */
public abstract class AbstractElement implements ElementLookup.Element {

    private final ElementLookup.Key2 key;

    /**
     * The key is fixed at construction and checked non-null, so getKey always returns it.
     */
    public AbstractElement(ElementLookup.Key2 key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }
    
    @Override
    public ElementLookup.Key2 getKey() {
        return key;
    }


}
