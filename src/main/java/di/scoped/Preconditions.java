/*
 * Static null checks that throw as soon as a value is missing. An unset module instance gives
 * IllegalStateException naming the module class. A null reference, component result or provider
 * result gives NullPointerException. Otherwise the argument is returned so calls can be chained.
 */
package di.scoped;

public final class Preconditions {
    public static <T> void checkSet(T instance, Class<T> module) {
        if (instance == null) {
            throw new IllegalStateException(module.getCanonicalName() + " must be set");
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkComponentResult(T reference) {
        if (reference == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        return reference;
    }

    public static <T> T checkProvidesResult(T reference) {
        if (reference == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return reference;
    }
}
