package context.holder;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Central holder of the current Android [Context].
 *
 * Keeps a reference to the current [Context] and allows listeners to react when
 * the context changes at runtime.
 */
public final class ContextHolder {
    /** `volatile` ensures visibility */
    private volatile Context context;

    /** Multiple listeners may register for context changes. */
    private final Set<ContextListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Sets the current [context] and immediately dispatches it to all already registered listeners.
     */
    public final void setContext(Context context) {
        // The field is written before any listener runs, so a listener that calls getContext sees
        // the new value. Passing null also notifies every listener with null, unlike clearContext,
        // which notifies no one.
        this.context = context;

        // Iterates a snapshot of the set, so listeners added or removed during dispatch do not
        // change this loop.
        for (ContextListener listener  : this.listeners) {
            listener.onContextAvailable(context);
        }

    }

    /**
     * Clears current context reference.
     *
     * After clearing, new listeners are not notified with any context. Existing listeners remain
     * registered.
     */
    public final void clearContext(){
        this.context = null;
    }

    /**
     * Registers listener and triggers it immediately with the current context if such context is
     * already available.
     */
    public final void addListener(ContextListener listener){
        // The volatile field is read once, so the null check and the call use the same context
        // even if another thread changes it.
        Context currentContext = this.context;
        if(currentContext != null){
            listener.onContextAvailable(currentContext);
        }
        // Adding an equal listener again triggers it again, but the set still holds one entry.
        listeners.add(listener);
    }

    /**
     * Unregisters previously registered listener.
     */
    public final void removeListener(ContextListener listener){
        listeners.remove(listener);
    }

    /**
     * Returns currently stored context or null if no context is available.
     */
    public final Context getContext() {
        return context;
    }
}
