/*
 * Accumulates integer totals per integer key on a map whose default value is 0.
 */
package com.melrero.dr.wallet.util;

public class IntSumMap extends DefaultValueMap<Integer, Integer> {

    public IntSumMap() {
        super(0);
    }

    public void addTo(Integer key, Integer delta) {
        put(key, get(key) + delta);
    }
}
