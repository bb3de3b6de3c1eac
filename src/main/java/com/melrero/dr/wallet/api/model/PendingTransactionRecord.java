/*
 * Holds a pending account transfer from sync, with its account, transfer, category and duplicate
 * transfer all referenced by guid, plus a shop name. Each getter looks its entity up by guid
 * through EntityRepository. toPendingAccountTransfer converts each guid to its local id with the
 * matching GuidConverter and copies the results into a TRANSFER PendingInput.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.util.GuidConverter;

import app.db.EntityRepository;

public class PendingTransactionRecord extends SyncBase {

    public Integer account_guid;
    public Integer account_transfer_guid;
    public Integer category_guid;
    public Integer duplicate_account_transfer_guid;
    public String shop_name;

    public PendingTransactionRecord() {
        // Nothing to do
    }

    public PendingTransactionRecord(Integer account_guid, Integer account_transfer_guid,
                                    Integer category_guid, Integer duplicate_account_transfer_guid,
                                    String shop_name) {
        this.account_guid = account_guid;
        this.account_transfer_guid = account_transfer_guid;
        this.category_guid = category_guid;
        this.duplicate_account_transfer_guid = duplicate_account_transfer_guid;
        this.shop_name = shop_name;
    }

    /**
     * Each call performs a fresh findByGuid; nothing is stored on the record.
     */
    public Account getAccount() {
        return EntityRepository.forClass(Account.class).findByGuid(account_guid);
    }

    public AccountTransfer getAccountTransfer() {
        return EntityRepository.forClass(AccountTransfer.class).findByGuid(account_transfer_guid);
    }

    public Category getCategory() {
        return EntityRepository.forClass(Category.class).findByGuid(category_guid);
    }

    public AccountTransfer getDuplicateAccountTransfer() {
        return EntityRepository.forClass(AccountTransfer.class).findByGuid(duplicate_account_transfer_guid);
    }

    public String getShopName() {
        return shop_name;
    }

    public PendingInput toPendingAccountTransfer() {
        PendingInput input = new PendingInput();
        input.setType(PendingInput.PendingInputType.TRANSFER);
        input.setId(id);
        // The transfer and duplicate transfer guids share the AccountTransfer converter, while
        // category and account use their own types' converters; the shop name is copied unchanged.
        input.setAccountTransferId(GuidConverter.getInstance(AccountTransfer.class).toId(account_transfer_guid));
        input.setCategoryId(GuidConverter.getInstance(Category.class).toId(category_guid));
        input.setAccountId(GuidConverter.getInstance(Account.class).toId(account_guid));
        input.setShopName(shop_name);
        input.setDuplicateAccountTransferId(GuidConverter.getInstance(AccountTransfer.class).toId(duplicate_account_transfer_guid));
        return input;
    }
}
