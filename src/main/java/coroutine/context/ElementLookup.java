/*
 * Element lookup by key; every element is also a lookup and reports its own key.
 */
package coroutine.context;

public interface ElementLookup {
    interface Element extends ElementLookup {
        Key2 getKey();
    }

    interface Key2 {
    }

    Element getElement(Key2 key);
}
