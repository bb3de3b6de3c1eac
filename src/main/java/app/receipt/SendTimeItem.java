/*
 * Lists non-deleted receipts whose status_id is in a fixed set, newest created_at first, as pairs
 * of creation time and guid.
 */
package app.receipt;

import app.db.QueryBuilder;
import com.melrero.dr.wallet.db.model.Receipt;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendTimeItem extends ReflectiveModel {
    public Date createdAt;
    public Integer guid;

    public SendTimeItem(Date createdAt, Integer guid) {
        this.createdAt = createdAt;
        this.guid = guid;
    }

    public static List<SendTimeItem> findReceived() {
        QueryBuilder query = new QueryBuilder(Receipt.class)
                .addColumn("created_at", DataType.DATE_LONG)
                .select("guid")
                .whereBoolean("is_deleted", false)
                .whereInInts("status_id", new int[]{3, 6, 1})
                .orderBy("created_at desc");

        List<SendTimeItem> results = new ArrayList<>();
        // Columns come back as created_at as a Date and then guid, matching the order of addColumn
        // and select above.
        for(Object[] r: query.queryAll("ReceivedReceipt:getAll")) {
            results.add(new SendTimeItem(
                    (Date) r[0],
                    (Integer) r[1]
            ));
        }
        return results;
    }
}
