/*
 * Maps a local Transaction to a sync payload and back, pairing each account, category, receipt and
 * shop id with a guid from that table's own converter. The constructor copies the transaction's
 * fields and derives the guids, and _toModel builds a new Transaction from the payload. Updates
 * run in two steps: setArgs binds each column to one of the SelectArg fields, and setArgValues
 * fills those args with resolved values. The args are static, so every instance writes into the
 * same seven slots, and an update has to run after this instance's setArgValues and before another
 * instance calls it.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.GuidConverter;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class ExpenseEntry extends SyncedModel<Transaction> {

    private final static GuidConverter accountConverter = GuidConverter.getInstance(Account.class);
    private final static GuidConverter categoryConverter = GuidConverter.getInstance(Category.class);
    private final static GuidConverter receiptConverter = GuidConverter.getInstance(Receipt.class);
    private final static GuidConverter shopConverter = GuidConverter.getInstance(Shop.class);

    /**
     * setArgs binds these same objects into every builder it receives, so a new entry only needs
     * fresh values, not fresh bindings.
     */
    private static SelectArg nameArg = new SelectArg();
    private static SelectArg amountArg = new SelectArg();
    private static SelectArg accountIdArg = new SelectArg();
    private static SelectArg categoryIdArg = new SelectArg();
    private static SelectArg receiptIdArg = new SelectArg();
    private static SelectArg shopIdArg = new SelectArg();
    private static SelectArg isExcludedFromSummaryArg = new SelectArg();

    public String name;
    public Integer amount;

    public Integer account_id;
    public Integer account_guid;

    public Integer category_id;
    public Integer category_guid;

    public Integer receipt_id;
    public Integer receipt_guid;

    public Integer shop_id;
    public Integer shop_guid;

    public Boolean is_excluded_from_summary;

    /**
     * Each guid is derived from the id copied just before it, so both fields describe the same
     * local row when the payload is built.
     */
    public ExpenseEntry(Transaction t) {
        super(t);

        this.name = t.getName();
        this.amount = t.getAmount();

        this.account_id = t.getAccountId();
        this.account_guid = accountConverter.toGuid(this.account_id);

        this.category_id = t.getCategoryId();
        this.category_guid = categoryConverter.toGuid(this.category_id);

        this.receipt_id = t.getReceiptId();
        this.receipt_guid = receiptConverter.toGuid(this.receipt_id);

        this.shop_id = t.getShopId();
        this.shop_guid = shopConverter.toGuid(this.shop_id);

        this.is_excluded_from_summary = t.isExcludedFromSummary();

    }

    /**
     * Fills the shared args from this payload and reports whether the update may go ahead. A false
     * result still leaves the args holding this payload's values.
     */
    @Override
    public boolean setArgValues(UpdateBuilder<Transaction, ?> ub) {
        // Resolved ahead of the other args because these two ids also decide the return value.
        Integer resolvedReceiptId = receiptConverter.resolveId(receipt_id, receipt_guid);
        Integer resolvedAccountId = accountConverter.resolveId(account_id, account_guid);
        nameArg.setValue(name);
        amountArg.setValue(amount);
        accountIdArg.setValue(accountConverter.resolveId(account_id, account_guid));
        categoryIdArg.setValue(categoryConverter.resolveId(category_id, category_guid));
        receiptIdArg.setValue(resolvedReceiptId);
        shopIdArg.setValue(shopConverter.resolveId(shop_id, shop_guid));
        isExcludedFromSummaryArg.setValue(is_excluded_from_summary);
        // The update is only valid when both the receipt and the account could be resolved locally
        return resolvedReceiptId != null && resolvedAccountId != null;
    }

    /**
     * Binds each column to its arg by column name, and the names must match the Transaction table.
     * A SelectArg supplies its value when the statement runs, not when it is bound here.
     */
    @Override
    public void setArgs(UpdateBuilder<Transaction, ?> ub) throws SQLException {
        ub.updateColumnValue("name", nameArg);
        ub.updateColumnValue("amount", amountArg);
        ub.updateColumnValue("account_id", accountIdArg);
        ub.updateColumnValue("category_id", categoryIdArg);
        ub.updateColumnValue("receipt_id", receiptIdArg);
        ub.updateColumnValue("shop_id", shopIdArg);
        ub.updateColumnValue("is_excluded_from_summary", isExcludedFromSummaryArg);
    }

    /**
     * Returns null instead of a Transaction when the receipt cannot be tied to a local row. For
     * example, a receipt_guid of 0 stops at the first check, and a nonzero guid that resolveId
     * maps to null stops at the second.
     */
    @Override
    public Transaction _toModel() {
        if (this.receipt_guid == null || this.receipt_guid == 0) { return null; }
        Integer resolvedReceiptId = receiptConverter.resolveId(receipt_id, receipt_guid);
        if (resolvedReceiptId == null) { return null; }
        // Unlike setArgValues, an unresolved account, category or shop id does not block creation
        // here. Each is passed on as whatever resolveId returned.
        Transaction t = new Transaction(
            this.amount,
            this.name,
            resolvedReceiptId,
            shopConverter.resolveId(shop_id, shop_guid),
            categoryConverter.resolveId(category_id, category_guid),
            accountConverter.resolveId(account_id, account_guid)
        );
        // Set after construction because the Transaction constructor takes no exclusion flag.
        t.setExcludedFromSummary(this.is_excluded_from_summary);
        return t;
    }

}
