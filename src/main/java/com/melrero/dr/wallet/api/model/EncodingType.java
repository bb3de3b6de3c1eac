/*
 * Lists the two text encodings, each paired with the lowercase charset label that getEncode
 * returns, such as utf-8 or cp932.
 */
package com.melrero.dr.wallet.api.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EncodingType {
    UTF_8("utf-8"),
    CP932("cp932");

    /**
     * Built once from values(), so getEntries returns the same shared list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String encode;
    EncodingType(String encode) {
        this.encode = encode;
    }

    public static EnumEntries<EncodingType> getEntries() {
        return $ENTRIES;
    }

    public final String getEncode() {
        return encode;
    }
}
