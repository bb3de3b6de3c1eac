/*
 * Callers test canConvert before calling convert or revert; all three take values of type T.
 */
package com.melrero.dr.wallet.api.model;

/**
 * Converts a value holding a local id to the one holding the server guid (convert) and back
 * (revert), for the values it can convert.
 */
public interface IdConverter<T> {
    boolean canConvert(T value);

    T convert(T value);

    T revert(T value);
}
