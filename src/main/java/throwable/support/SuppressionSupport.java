/*
 * Adds suppressed exceptions by reflection, so it works only where the runtime's Throwable has
 * addSuppressed. The lookup runs once in a lazily created singleton that caches the Method. Any
 * failure during invoke is rethrown unchanged through a generic cast.
 */
package throwable.support;

import java.lang.reflect.Method;

import collections.ArrayOps;

import kotlin.jvm.internal.Intrinsics;

import strategy.DefaultStrategy;
import strategy.Strategy;

public abstract class SuppressionSupport {
    /**
     * Adds {@code suppressed} to the exceptions suppressed by {@code exception}, when the runtime
     * provides {@code Throwable.addSuppressed}; otherwise does nothing.
     */
    public void addSuppressed(final Throwable exception, final Throwable suppressed) {
        Intrinsics.checkNotNullParameter(exception, "cause");
        Intrinsics.checkNotNullParameter(suppressed, "exception");
        try {
            // The first access to SuppressionReflection triggers its one-time scan of Throwable's
            // methods; later calls reuse the cached result.
            final Method addSuppressedMethod = SuppressionReflection.INSTANCE.getADD_SUPPRESSED();
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(exception, suppressed);
            }
        } catch (Throwable throwable) {
            // Whatever invoke throws, including InvocationTargetException, propagates unwrapped
            // even though it is checked; the throw statement only satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    /**
     * Each call returns a new DefaultStrategy instance.
     */
    public Strategy createStrategy() {
        return new DefaultStrategy();
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is unchecked at runtime, so checked throwables
        // pass through without a declared throws clause.
        throw (T) thrown;
    }

    /**
     * Eagerly built singleton; JVM class initialisation guarantees the scan runs once even under
     * concurrent first use.
     */
    private static final class SuppressionReflection {
        public static final SuppressionReflection INSTANCE = new SuppressionReflection();
        private final Method ADD_SUPPRESSED;
        private final Method GET_SUPPRESSED;

        private SuppressionReflection() {
            // getMethods lists the public methods of Throwable, including inherited ones.
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);
            Method addSuppressedMethod = null;

            for (Method method : methods) {
                if(Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // The first addSuppressed whose parameter type, taken through ArrayOps.single,
                    // equals Throwable.class is kept. If none matches, ADD_SUPPRESSED stays null
                    // and addSuppressed does nothing.
                    if(Intrinsics.areEqual(ArrayOps.single(parameterTypes), Throwable.class)) {
                        addSuppressedMethod = method;
                        break;
                    }
                }
            }

            ADD_SUPPRESSED = addSuppressedMethod;

            Method getSuppressedMethod = null;

            // getSuppressed is matched by name alone, and the first match found is kept.
            for (Method method : methods) {
                if(Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressedMethod = method;
                    break;
                }
            }

            GET_SUPPRESSED = getSuppressedMethod;
        }

        public Method getADD_SUPPRESSED() {
            return ADD_SUPPRESSED;
        }

    }
}
