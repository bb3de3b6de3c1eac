/*
 * Summarises one receipt from its non-deleted transactions as a total, an item count, shop,
 * account, date, category and display name. createBaseQuery groups transaction rows by receipt_id
 * into fixed column positions. fromRow turns one such row into an instance and runs further
 * lookups for category, name, shop and account. findById answers through a static LazyCache keyed
 * by receipt id and registered with ClearableRegistry, while findInputPage queries the database on
 * every call.
 */
package app.receipt;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.LazyCache;
import com.j256.ormlite.field.DataType;

import app.db.EntityRepository;
import app.db.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ReceiptOverview {

    /**
     * Sum of amounts over non-deleted transactions, where excluded ones count as zero: amounts 500
     * and 300 with the second excluded give 500 * 1 + 300 * 0 = 500.
     */
    public Integer total;

    public Category category;

    public String receiptName;

    public Shop shop;

    public Account account;

    public Date transactedAt;

    /**
     * count(*) is filtered only by is_deleted, so transactions excluded from the summary still add
     * to this count.
     */
    public Integer itemCount;

    public Integer receiptId;

    public static LazyCache<Integer, ReceiptOverview> cache;

    static {
        cache = new LazyCache<>(new LazyCache.Loader<Integer, ReceiptOverview>() {
            @Override
            public ReceiptOverview get(Integer key) {
                // Filtering on one receipt_id and grouping by it yields at most one row; no row
                // means the receipt has no non-deleted transactions, and the loader then returns
                // null.
                List<Object[]> list = getBaseQuery().whereEquals("receipt_id", key).queryAll("ReceiptOverview:get");
                if (list != null && list.size() > 0) {
                    return fromRow(list.get(0));
                }

                return null;
            }
        });

        ClearableRegistry.register(cache);
    }

    public static QueryBuilder getBaseQuery() {
        return createBaseQuery();
    }

    public static ReceiptOverview findById(Integer id) {
        return cache.getOrLoad(id);
    }

    /**
     * Only receipts with status_id 4, newest created first; with limit 20 and offset 40, this asks
     * for the third page of 20.
     */
    public static List<ReceiptOverview> findInputPage(Integer limit, Integer offset) {
        QueryBuilder query = createBaseQuery();

        query = query
            .whereInt("status_id", 4)
            .orderBy(QueryBuilder.qualifyWithSpace("receipts", "created_at", "desc"))
            .offset(offset)
            .limit(limit);

        List<ReceiptOverview> receiptIds = new ArrayList<>();
        for (Object[] row : query.queryAll("ReceiptOverView:getCurrentInput")) {
            receiptIds.add(fromRow(row));
        }

        return receiptIds;
    }

    public ReceiptOverview(Integer id, Integer total, Category category, String name, Shop shop, Account account, Date date, Integer itemCount) {
        this.total = total;
        this.category = category;
        this.receiptName = name;
        this.shop = shop;
        this.account = account;
        this.transactedAt = date;
        this.itemCount = itemCount;
        this.receiptId = id;

        // Construction can run Receipt.find, a log call and a category lookup; get(0) throws if
        // findAllSorted returns an empty list.
        if (category == null) {
            // カテゴリが無い場合はログを送り、先頭のカテゴリで代用する
            DrWalletApi.getService().postLog("category not found receipt_id:" + Receipt.find(id).getGuId(), new DrWalletApi.LoggingCallback("postingnot"));
            this.category = (Category) Category.findAllSorted(true).get(0);
        }
    }

    /**
     * Takes the name of the receipt's first transaction ordered by guid and then id, skipping
     * deleted and excluded ones; returns an empty string when none qualifies.
     */
    public static String findReceiptName(Integer receiptId) {
        QueryBuilder query = new QueryBuilder(Transaction.class)
                .addColumn("name", DataType.STRING)
                .whereEquals("receipt_id", receiptId)
                .whereBool("is_deleted", false)
                .whereBool("is_excluded_from_summary", false)
                .orderBy("guid, id")
                .limit(1);

        List<Object[]> topRow = query.queryAll("getTopTransaction");

        if (topRow.size() > 0) {
            return (String)topRow.get(0)[0];
        }
        else {
            return "";
        }
    }

    /**
     * Column positions are fixed: 0 total, 1 receipt_id, 2 shop_id, 3 account_id, 4 transacted_at,
     * 5 count; fromRow reads by these indexes, so reordering the select calls breaks it.
     */
    public static QueryBuilder createBaseQuery() {
        return new QueryBuilder(Transaction.class)
            .joinReceipts()
            // 集計除外フラグを尊重して和を取る
            .select("sum(amount * (NOT is_excluded_from_summary))")
            .select("receipt_id")
            .select("shop_id")
            .select("account_id")
            .addColumn("transacted_at", DataType.DATE_LONG)
            .select("count(*)")
            // 削除されていない取引のみ
            .whereBoolean("transactions.is_deleted", false)
            .groupBy("receipt_id");
    }

    /**
     * Maps index 1 to receipt id and index 0 to the summed total;
     * index 5, the row count, becomes itemCount. Any NullPointerException is rethrown unchanged.
     */
    public static ReceiptOverview fromRow(Object[] row) {
        // Each row costs separate lookups for category, name, shop and account, so a page of rows
        // runs several extra queries per row.
        try {
            return new ReceiptOverview((Integer)row[1],
                    (Integer)row[0],
                    Category.findSuiteCategory((Integer)row[1]),
                    ReceiptOverview.findReceiptName((Integer)row[1]),
                    row[3] == null ? null : EntityRepository.forClass(Shop.class).findById((Integer)row[2]),
                    EntityRepository.forClass(Account.class).findById((Integer)row[3]),
                    (Date)row[4],
                    (Integer)row[5]
                    );
        } catch (NullPointerException e) {
            Arrays.deepToString(row);
            throw e;
        }
    }
}
