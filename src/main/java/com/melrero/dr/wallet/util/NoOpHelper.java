package com.melrero.dr.wallet.util;

public final class NoOpHelper {
    /**
     * Intentionally does nothing when called.
     */
    public static void doNothing() {
        // Empty method for no-op purpose.
    }
}
