package app.inject;

public final class Checks {
    /** Checks that a value has been set. */
    public static <T> void requireSet(T instance, Class<T> clazz) {
        if (instance == null) {
            // The message uses the class's canonical name, so it reads like "com.example.Foo must
            // be set".
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    /** Ensure the object is non-null. */
    public static <T> T requireNonNull(T instance) {
        if (instance == null) {
            throw new NullPointerException();
        }
        return instance;
    }

    /**
     * Ensures that the reference is non-null, and throws a {@link NullPointerException} with the given
     * {@code message} if it is.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }

        return reference;
    }

    /**
     * Checks that a provided value is not null.
     */
    public static <T> T checkProvidesNonNull(T provided) {
        if (provided == null) {
            // Used on values returned from provider methods, so a null result fails at once
            // instead of spreading.
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }
}
