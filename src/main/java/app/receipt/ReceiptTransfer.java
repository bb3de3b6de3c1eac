/*
 * Lists receipts and account transfers together as light entries that hold an id, a kind flag and
 * a date. Each finder builds one receipt query and one transfer query with matching columns and
 * joins them with UNION ALL. It reads column 0 as the id, column 1 as the date, and column 2 as a
 * marker that is 1 for receipts and 0 for transfers. findBy shapes both halves from a
 * ReceiptTransferFilter, while findAll and findRecent apply only the deletion and status
 * conditions. Entries compare by calendar day.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.StringUtil;
import com.j256.ormlite.field.DataType;

import app.db.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptTransfer implements Comparable<ReceiptTransfer>, Serializable {

    public static class ReceiptTransferFilter implements Serializable {

        /**
         * Null means no date restriction; when set, it limits both receipts and transfers by
         * transacted_at, even when sorting by created_at.
         */
        public DateRange period;

        // 並び順
        // 0 -> 取引日の降順
        // 1 -> 取引日の昇順
        // 2 -> 作成日の降順
        // 3 -> 作成日の昇順
        public int sortMode = 1;

        /**
         * 特定口座によるフィルタリング
         * ここで指定された口座ID（引出・入金発生元）に関連しない受領証は検索されない
         * nullの場合この絞り込みを行わない
         */
        public Integer accountId;

        /**
         * Matched as a substring in its given form or in its katakana form; a non-null empty name
         * still adds the transactions join and grouping but no name condition.
         */
        public String shopName;

        /**
         * When non-null, receipts are limited to these ids and every transfer is dropped.
         */
        public List<Integer> receiptIds;

        /**
         * 入金先が目標と紐付いているかどうかによる絞り込み.
         * true: 領収書を除き、入金先口座が目標と関連しない伝票を取り除く
         * false: 絞り込みなし
         */
        public boolean goalLinkedOnly = false;

        public ReceiptTransferFilter() {}

        public ReceiptTransferFilter(DateRange period) {
            this.period = period;
        }

        public ReceiptTransferFilter(List<Integer> receiptIds) {
            this.receiptIds = receiptIds;
        }

        public ReceiptTransferFilter(DateRange period, Integer accountId) {
            this.period = period;
            this.accountId = accountId;
        }

        public ReceiptTransferFilter(DateRange period, String name) {
            this.period = period;
            this.shopName = name;
        }
    }

    /**
     * A receipt id when checked is true and an account transfer id otherwise; the ids come from
     * two tables, so read this together with checked to know which row it names.
     */
    final public int sourceId;

    final public boolean checked;

    final public Date date;

    public ReceiptTransfer(int receiptId, boolean checked, Date date) {
        this.sourceId = receiptId;
        this.checked = checked;
        this.date = date;
    }

    /**
     * 条件に合う領収書と振替を列挙する
     *
     * @param filter
     *   対象を絞り込むための指針が入ったフィルタ
     *
     * @return 並び順に従った一覧
     */
    public static List<ReceiptTransfer> findBy(ReceiptTransferFilter filter) {

        // 領収書と振替をUNION ALLで結合して取得する
        QueryBuilder query1 = (new QueryBuilder(Receipt.class))
                .select("receipts.id")
                .whereBoolean("receipts.is_deleted", false)
                .whereInInts("status_id", new int[]{4, 2});

        QueryBuilder query2 = (new QueryBuilder(AccountTransfer.class))
                .select("account_transfers.id")
                .whereBoolean("account_transfers.is_deleted", false);

        DateRange period = filter.period;
        if (period != null) {
            query1.whereDateRange(period, "receipts.transacted_at");
            query2.whereDateRange(filter.period, "account_transfers.transacted_at");
        }

        // Joining transactions lets the account and shop conditions test each receipt's
        // transaction rows; grouping folds a receipt with several matching transactions back into
        // one row.
        if (filter.accountId != null || filter.shopName != null) {
            query1.joinTransactions().groupBy("receipt_id");
        }

        if (filter.accountId != null) {
            // 指定口座に関連する伝票
            query1.whereEquals("account_id", filter.accountId).groupBy("receipts.id");

            // A transfer qualifies when the account is on either side; for account 7, this becomes
            // (from_account_id = 7 OR to_account_id = 7).
            query2.whereRaw(String.format("(from_account_id = %d OR to_account_id = %d)", filter.accountId, filter.accountId));
        }

        // The doubled percent signs print as literal wildcards, so a name of cafe yields
        // shops.name like '%cafe%', and the same holds for its katakana form, with quotes escaped
        // in both.
        if (filter.shopName != null && filter.shopName.length() > 0) {
            query1
                .innerJoin("shops", "transactions.shop_id", "shops.id")
                .appendWhere(
                    String.format("(shops.name like '%%%s%%' or shops.name like '%%%s%%')",
                    StringUtil.escapeQuotes(filter.shopName),
                    StringUtil.escapeQuotes(StringUtil.toKatakana(filter.shopName))));

            // 特定のお店による絞り込みの場合 振替が含まれる余地はない
            query2.whereRaw("1 = 0");
        }

        // A sortMode outside 0 to 3 leaves this empty and falls through to transacted_at as the
        // date column.
        String orderBy = "";

        switch (filter.sortMode) {
            case 0:
                orderBy = "date DESC";
                break;

            case 1:
                orderBy = "date";
                break;

            case 2:
                orderBy = "date DESC";
                break;

            case 3:
                orderBy = "date";
                break;
        }

        // The date alias names transacted_at or created_at depending on the mode, so the same
        // orderBy text serves both; both halves add the date and then the marker, so UNION ALL
        // lines up their columns by position.
        if (filter.sortMode == 3 || filter.sortMode == 2) {
            query1.addColumn("receipts.created_at as date", DataType.DATE_LONG).select("1");
            query2.addColumn("account_transfers.created_at as date", DataType.DATE_LONG).select("0");
        }
        else {
            query1.addColumn("receipts.transacted_at as date", DataType.DATE_LONG).select("1");
            query2.addColumn("account_transfers.transacted_at as date", DataType.DATE_LONG).select("0");
        }

        if (filter.receiptIds != null) {
            query2.appendWhere("1=0");
            query1.whereIn("receipts.id", filter.receiptIds);
        }

        // Drops every receipt and keeps only transfers whose destination account belongs to a goal
        // with status_id 0.
        if (filter.goalLinkedOnly) {
            query1.appendWhere("1=0");
            query2.innerJoin("accounts", "account_transfers.to_account_id", "accounts.id");
            query2.innerJoin("goals", "accounts.goal_id", "goals.id");
            query2.whereEquals("goals.status_id", 0);
        }

        List<ReceiptTransfer> list = new ArrayList<>();

        for (Object[] row : query1.unionAll("ReceiptTransfer:findBy", query2, orderBy)) {
            // row[2].equals(1) is true only when the marker comes back as Integer 1, which gives
            // checked true for receipt rows.
            list.add(new ReceiptTransfer((int)row[0], row[2].equals(1), (Date)row[1]));
        }

        return list;
    }

    /**
     * Returns every non-deleted receipt with status_id 2 or 4 and every non-deleted transfer,
     * ordered by transacted_at ascending and then by id descending within the same instant.
     */
    public static List<ReceiptTransfer> findAll() {
        QueryBuilder query = (new QueryBuilder(Receipt.class))
                .select("id")
                .addColumn("transacted_at", DataType.DATE_LONG)
                .select("1")
                .select("guid")
                .whereBoolean("is_deleted", false)
                .whereInInts("status_id", new int[]{2, 4});

        QueryBuilder query2 = new QueryBuilder(AccountTransfer.class)
                .select("id")
                .addColumn("transacted_at", DataType.DATE_LONG)
                .select("0")
                .select("guid")
                .whereBoolean("is_deleted", false);

        List<ReceiptTransfer> list = new ArrayList<>();

        for (Object[] row : query.unionAll("ReceiptTransfer:getAll", query2, "transacted_at, id DESC")) {
            list.add(new ReceiptTransfer((int)row[0], row[2].equals(1), (Date)row[1]));
        }

        return list;
    }

    /**
     * Orders the combined rows by created_at descending and passes limit along; created_at is
     * selected only for ordering, while the stored date stays transacted_at.
     */
    public static List<ReceiptTransfer> findRecent(int limit) {
        QueryBuilder query = new QueryBuilder(Receipt.class)
            .select("id")
            .addColumn("transacted_at", DataType.DATE_LONG)
            .select("1")
            .select("created_at")
            .whereBoolean("is_deleted", false)
            .whereInInts("status_id", new int[]{4, 2});

        QueryBuilder query2 = new QueryBuilder(AccountTransfer.class)
                .select("id")
                .addColumn("transacted_at", DataType.DATE_LONG)
                .select("0")
                .select("created_at")
                .whereBoolean("is_deleted", false);

        List<ReceiptTransfer> list = new ArrayList<>();

        for (Object[] row : query.unionAllLimit("ReceiptTransfer:getRecent", query2, "created_at desc", limit)) {
            list.add(new ReceiptTransfer((int)row[0], row[2].equals(1), (Date)row[1]));
        }

        return list;
    }

    @Override
    public int compareTo(ReceiptTransfer other) {
        // Entries on the same calendar day compare as equal whatever their times, so 09:00 and
        // 18:00 of one day give 0; for different days, the full timestamps decide.
        if (CalendarUtils.dateToDayNumber(other.date) == CalendarUtils.dateToDayNumber(date)) {
            return 0; // 日付が等しいと区別なし
        }
        return date.compareTo(other.date);
    }
}
