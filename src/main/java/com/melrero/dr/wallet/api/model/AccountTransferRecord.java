/*
 * Carries one account transfer between the local database entity and its synced record form, with
 * each account referenced both by local id and by guid. The constructor reads the entity and
 * derives guids through a GuidConverter for Account. setArgValues loads the current field values
 * into class-wide SelectArg holders, and setArgs binds those holders to the update builder's
 * columns. _toModel builds a new entity, resolving each account id from its id and guid pair.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.util.GuidConverter;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Date;

public class AccountTransferRecord extends SyncedModel<AccountTransfer> {

    /**
     * Static, so every instance shares the same converter and the same SelectArg holders; the
     * holders keep whichever record's values setArgValues wrote last.
     */
    private static GuidConverter converter = GuidConverter.getInstance(Account.class);
    private static SelectArg fromAccountIdArg = new SelectArg();
    private static SelectArg toAccountIdArg = new SelectArg();
    private static SelectArg amountArg = new SelectArg();
    private static SelectArg transactedAtArg = new SelectArg();
    private static SelectArg isExcludedFromSummaryArg = new SelectArg();
    private static SelectArg nameArg = new SelectArg();
    private static SelectArg noteArg = new SelectArg();
    public Integer from_account_id;
    public Integer from_account_guid;
    public Integer to_account_id;
    public Integer to_account_guid;
    public Integer amount;
    public Boolean is_excluded_from_summary;
    public Date transacted_at;
    public String name;
    public String note;

    public AccountTransferRecord(AccountTransfer t) {
        super(t);
        // The inner assignment stores the entity's account id and passes that same value to
        // toGuid, so the id and guid fields describe one account.
        from_account_guid = converter.toGuid((from_account_id = t.getFromAccountId()));
        to_account_guid = converter.toGuid((to_account_id = t.getToAccountId()));
        amount = t.getAmount();
        is_excluded_from_summary = t.isExcludedFromSummary();
        transacted_at = t.getTransactedAt();
        name = t.getName();
        note = t.getNote();
    }

    @Override
    public boolean setArgValues(UpdateBuilder<AccountTransfer, ?> builder) {
        // Always returns true after filling every holder; the account columns receive resolveId's
        // result for each id and guid pair rather than either raw field.
        fromAccountIdArg.setValue(converter.resolveId(from_account_id, from_account_guid));
        toAccountIdArg.setValue(converter.resolveId(to_account_id, to_account_guid));
        amountArg.setValue(amount);
        transactedAtArg.setValue(transacted_at);
        isExcludedFromSummaryArg.setValue(is_excluded_from_summary);
        nameArg.setValue(name);
        noteArg.setValue(note);
        return true;
    }

    @Override
    public void setArgs(UpdateBuilder<AccountTransfer, ?> builder) throws SQLException {
        builder.updateColumnValue("from_account_id", fromAccountIdArg);
        builder.updateColumnValue("to_account_id", toAccountIdArg);
        builder.updateColumnValue("amount", amountArg);
        builder.updateColumnValue("transacted_at", transactedAtArg);
        builder.updateColumnValue("is_excluded_from_summary", isExcludedFromSummaryArg);
        builder.updateColumnValue("name", nameArg);
        builder.updateColumnValue("note", noteArg);
    }

    @Override
    public AccountTransfer _toModel() {
        AccountTransfer transfer = new AccountTransfer(amount,
                converter.resolveId(from_account_id, from_account_guid),
                converter.resolveId(to_account_id, to_account_guid),
                transacted_at, note);
        // The exclusion flag and name are not taken by the constructor, so they are applied after
        // it.
        transfer.setExcludedFromSummary(is_excluded_from_summary);
        transfer.setName(name);
        return transfer;
    }

}
