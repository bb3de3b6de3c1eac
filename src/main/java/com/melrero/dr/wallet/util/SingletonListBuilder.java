/*
 * Wraps one non-null item in a read-only single-element list.
 */
package com.melrero.dr.wallet.util;

import java.util.List;

public final class SingletonListBuilder {

    public static <U extends Object> List<U> ofSingle(U item) {
        return ImmutableLists.unmodifiableListOf(item);
    }
}
