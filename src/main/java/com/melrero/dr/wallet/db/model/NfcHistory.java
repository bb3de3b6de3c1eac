/*
 * Records which card and serial pairs have been stored, one row per pair; the class has no id
 * column and no BaseModel base. isSaved counts matching rows and reports true for any nonzero
 * count. setSaved inserts a new pair through DatabaseHelper.
 */
package com.melrero.dr.wallet.db.model;

import app.db.DatabaseHelper;
import app.db.QueryBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "nfc_histories")
public class NfcHistory {

    public static boolean isSaved(Integer cardId, Integer serial) {
        return new QueryBuilder(NfcHistory.class)
                .select("count(*)")
                .whereEquals("card_id", cardId)
                .whereEq("serial", serial)
                .queryScalarInt("NfcHistory:isSaved") != 0;
    }

    public static void setSaved(Integer cardId, Integer serial) {
        NfcHistory nfcHistory = new NfcHistory(cardId, serial);
        DatabaseHelper.getInstance().createWithCacheTouch(nfcHistory, false);
    }

    @DatabaseField(columnName = "card_id")
    private Integer cardId;

    @DatabaseField
    private Integer serial;

    public NfcHistory() {
        // Do not delete this. this is for OrmLite.
    }

    public NfcHistory(Integer cardId, Integer serial) {
        this.cardId = cardId;
        this.serial = serial;
    }
}
