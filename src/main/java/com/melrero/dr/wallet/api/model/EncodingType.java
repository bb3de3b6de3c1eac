package com.melrero.dr.wallet.api.model;

/**
 * Text encodings offered, each holding the name passed on as the charset string.
 */
public enum EncodingType {
    UTF_8("utf-8"),
    CP932("cp932");

    /**
     * Built once from values(), so entries keep their declaration order.
     */
    private static final L6.a_2 $ENTRIES = L6.b_2.a(values());
    private final String encode;
    EncodingType(String encode) {
        this.encode = encode;
    }

    public static L6.a_2<EncodingType> getEntries() {
        return $ENTRIES;
    }

    public final String getEncode() {
        return encode;
    }
}
