/*
 * Collects receipt and transaction fields through chained setters; save then writes a Receipt and
 * a Transaction that points to it. The setters only store values, and all checks happen in save.
 * Save either returns 0, or sends the validation failure to the logging API and throws.
 */
package com.melrero.dr.wallet.util;

import com.melrero.dr.wallet.DrWalletApplication;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;

import json.JsonEncoder;

import java.util.Date;

public class ReceiptBuilder {
    public Account account;
    public Category category;
    public Integer amount;
    public String name;
    public String shopName;
    public Date transactedAt;
    public Date createdAt;

    public ReceiptBuilder setAccount(Account account) {
        this.account = account;
        return this;
    }

    public ReceiptBuilder setCategory(Category category) {
        this.category = category;
        return this;
    }

    public ReceiptBuilder setAmount(Integer amount) {
        this.amount = amount;
        return this;
    }

    public ReceiptBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ReceiptBuilder setShopName(String shopName) {
        this.shopName = shopName;
        return this;
    }

    public ReceiptBuilder setTransactedAt(Date transactedAt) {
        this.transactedAt = transactedAt;
        return this;
    }

    public ReceiptBuilder setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    /**
     * Account and category must be set beforehand, or getId throws NullPointerException. Amount,
     * name, account, category and shop go on the transaction, transactedAt goes only on the
     * receipt, and createdAt goes on both.
     */
    public int save() {
        Transaction transaction = new Transaction();
        Receipt receipt = new Receipt();

        transaction.setAmount(amount);
        transaction.setAccountId(account.getId());
        transaction.setCategoryId(category.getId());
        transaction.setName(name);
        transaction.setCreatedAt(createdAt);

        receipt.setTransactedAt(transactedAt);
        // Status id is fixed at 2 for every receipt this builder saves.
        receipt.setStatusId(2);
        receipt.setCreatedAt(createdAt);

        // A shop is looked up or created only when a name was given, and this happens before the
        // receipt is validated. Without a name, the transaction gets no shop id.
        if (shopName != null) {
            Shop shop = Shop.findOrCreateByName(shopName);
            transaction.setShopId(shop.getId());
        }

        // Because || short-circuits, a nonzero validation message id means save is never
        // attempted. In either failure case, the message text plus the receipt as JSON are posted
        // under the tag "sendreceipterror", and the throw stops the transaction from being
        // written.
        if (receipt.getValidationErrorStringResId() != 0 || !receipt.save()) {
            StringBuilder sb = new StringBuilder();
            sb.append("ReceiptBuilderValidationError:");
            sb.append(DrWalletApplication.getAppContext().getString(receipt.getValidationErrorStringResId()));
            sb.append("\n");
            JsonEncoder enc = new JsonEncoder();
            sb.append(enc.toJson(receipt));

            DrWalletApi.getService().postLog(sb.toString(), new DrWalletApi.LoggingCallback("sendreceipterror"));
            throw new RuntimeException();
        }
        // The receipt's id is available only after its save succeeded, which is why the receipt is
        // saved before the transaction.
        transaction.setReceiptId(receipt.getId());

        // Same reporting path as for the receipt, but under its own tag. If this throws, the
        // receipt saved above stays saved.
        if (transaction.getValidationErrorStringResId() != 0 || !transaction.save()) {
            StringBuilder sb = new StringBuilder();
            sb.append("ReceiptBuilderValidationError:");
            sb.append(DrWalletApplication.getAppContext().getString(transaction.getValidationErrorStringResId()));
            sb.append("\n");
            JsonEncoder enc = new JsonEncoder();
            sb.append(enc.toJson(transaction));

            DrWalletApi.getService().postLog(sb.toString(), new DrWalletApi.LoggingCallback("sendtransactionerror"));
            throw new RuntimeException();
        }

        // Every successful save returns 0; failures never return here, because they throw.
        return 0;
    }
}
