package com.melrero.dr.wallet.util;

import java.util.List;

/**
 * A helper class for creating immutable singleton lists instances.
 */
public final class SingletonListProvider {

    public static <U> List<U> ofSingle(U item) {
        // Throws NullPointerException when item is null.
        return ImmutableLists.unmodifiableListOf(item);
    }

}
