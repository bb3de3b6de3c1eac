/*
 * Builds read-only lists from varargs by copying the items into a new private list, so later
 * changes to the array don't reach the result.
 */
package com.melrero.dr.wallet.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableLists {

    public static <T> List<T> unmodifiableListOf(T... items) {
        final List<T> originalList = new ArrayList<>(items.length);

        for (T element : items) {
            // A null item throws NullPointerException here, so no list is returned for it.
            originalList.add(Objects.requireNonNull(element));
        }

        return Collections.unmodifiableList(originalList);
    }
}
