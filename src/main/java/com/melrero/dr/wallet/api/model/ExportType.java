package com.melrero.dr.wallet.api.model;

/**
 * Export formats, each carrying the type string sent to the server.
 */
public enum ExportType {
    CSV("csv"),
    TRANSACTION_CSV("transaction_csv");

    /**
     * Built once from values(), so entries keep their declaration order.
     */
    private static final L6.a_2 $ENTRIES = L6.b_2.a(values());
    private final String type;
    private ExportType(String type) {
        this.type = type;
    }

    public static L6.a_2<ExportType> getEntries() {
        return $ENTRIES;
    }

    public final String getType() {
        return type;
    }
}
