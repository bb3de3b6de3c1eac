/*
 * Represents one entry in a combined list of receipts and account transfers within a date range.
 * findInRange runs one query over receipts and one over transfers and joins them with UNION ALL,
 * ordered by transacted_at and then id. It turns each row into an item whose checked flag marks a
 * receipt. For receipts, the constructor runs a further count of the non-deleted transactions
 * linked to that receipt, while transfers keep a count of 0.
 */
package app.receipt;

import app.db.QueryBuilder;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.DateRange;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptListItem extends ReceiptTransfer {
    public int count;

    public ReceiptListItem(Integer sourceId, Boolean checked, Date date) {
        super(sourceId, checked, date);
        // checked is true only for receipts, so only receipts are counted in the transaction table
        // by receipt_id.
        if (checked) {
            count = new QueryBuilder(Transaction.class)
                    .select("count(*)")
                    .whereEquals("receipt_id", sourceId)
                    .whereBool("is_deleted", false)
                    .count("getTransactionCount");
        } else {
            count = 0;
        }
    }

    /**
     * This copy skips the count query, so count stays 0 even for a receipt.
     */
    public ReceiptListItem(ReceiptTransfer receiptTransfer) {
        super(receiptTransfer.sourceId, receiptTransfer.checked, receiptTransfer.date);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReceiptTransfer)) return false;

        ReceiptTransfer that = (ReceiptTransfer) o;

        // Equality looks only at sourceId and checked, so a receipt and a transfer sharing an id
        // stay distinct, and date and count are ignored.
        if (sourceId != that.sourceId) return false;
        return checked == that.checked;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so items that are equal by sourceId and checked also
        // get the same hash.
        return 31 * sourceId + (checked ? 1 : 0);
    }

    public static List<ReceiptListItem> findInRange(DateRange range) {
        // Receipts are marked with 1, account transfers with 0 in the third column.
        QueryBuilder rQuery = new QueryBuilder(Receipt.class)
                .select("id")
                .addColumn("transacted_at", DataType.DATE_LONG)
                .select("1")
                .select("created_at")
                .whereBoolean("is_deleted", false)
                .whereDateRange(range, "transacted_at")
                .whereInInts("status_id", new int[]{4, 2});

        QueryBuilder tQuery = new QueryBuilder(AccountTransfer.class)
                .select("id")
                .addColumn("transacted_at", DataType.DATE_LONG)
                .select("0")
                .select("created_at")
                .whereDateRange(range, "transacted_at")
                .whereBoolean("is_deleted", false);

        List<ReceiptListItem> results = new ArrayList<>();
        // Each row is id, transacted_at as a Date, the 1 or 0 marker, and created_at. Only the
        // first three columns are read, and the marker is compared with Integer 1 to set checked.
        for(Object[] r: rQuery.unionAll("ReceiptTransfer:get", tQuery, "transacted_at, id")) {
            results.add(new ReceiptListItem(
                    (Integer) r[0],
                    r[2].equals(Integer.valueOf(1)),
                    (Date) r[1]
            ));
        }
        return results;
    }
}
