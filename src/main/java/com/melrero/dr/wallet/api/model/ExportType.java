/*
 * Lists the two export formats, each tied to the lowercase type string that getType returns, such
 * as csv or transaction_csv.
 */
package com.melrero.dr.wallet.api.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExportType {
    CSV("csv"),
    TRANSACTION_CSV("transaction_csv");

    /**
     * Created once from values(), so getEntries hands out one shared list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String type;
    private ExportType(String type) {
        this.type = type;
    }

    public static EnumEntries<ExportType> getEntries() {
        return $ENTRIES;
    }

    public final String getType() {
        return type;
    }
}
