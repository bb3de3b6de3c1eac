/*
 * Turns parsed NFC card history lines into usages, then saves them as receipts with transactions
 * or as account transfers. buildEntries derives each usage's amount from the balance change
 * between neighbouring lines. saveEntries stores the usages that need saving in one database
 * transaction, updates the account's balance and card id, and marks the history as saved.
 * saveEntries returns null on success and a string resource id for the failure otherwise.
 */
package com.melrero.dr.wallet.util;

import app.db.DatabaseHelper;
import app.receipt.NfcUsage;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.NfcHistory;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import parser.ParseResult;

public class TransactionImporter {

    /**
     * account must be non-null even when no usage needs saving, because its balance, card id and
     * save are always used.
     */
    public static Integer saveEntries(final Integer nfcCardId, final Integer balance, final List<NfcUsage> usages,
                                      final Account account) {
        final List<NfcUsage> finalUsages = usages;
        try {
            // All saves run in one database transaction, which a failed usage or a database
            // exception rolls back, so no partial import is left behind.
            return TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Integer>() {
                @Override
                public Integer call() {
                    for (NfcUsage usage : finalUsages) {
                        // Usages skipped here are still marked saved in the history loop below.
                        if (!usage.needsSaving) {
                            continue;
                        }
                        Receipt receipt;
                        Transaction transaction;
                        AccountTransfer accountTransfer;
                        // kind 3 is stored as a transfer between accounts
                        if (usage.kind == 3) {
                            // The transfer links the usage's own account id, or null when it has
                            // none, with the target account's id.
                            accountTransfer = new AccountTransfer(usage.amount, usage.account != null ? usage.account.getId() : null, account.getId(), usage.usedAt, null);
                            // A non-zero validation code or a failed save ends the import, rolls it
                            // back and returns that code, or operation_failed when there is none.
                            if (accountTransfer.getValidationErrorStringResId() != 0 || !accountTransfer.save()) {
                                throw new ImportFailure(accountTransfer.getValidationErrorStringResId());
                            }
                        } else {
                            transaction = new Transaction();
                            receipt = new Receipt();
                            transaction.setAmount(usage.amount);
                            transaction.setAccountId(account.getId());
                            transaction.setCategoryId(usage.resolveCategory().getId());
                            receipt.setTransactedAt(usage.usedAt);
                            receipt.setStatusId(2);
                            if (usage.kind == 1) {
                                transaction.setName(usage.name);
                            } else {
                                transaction.setName(usage.name);
                                // For kinds other than 1, a non-empty memo is passed to
                                // Shop.findOrCreateByName and the result becomes the transaction's
                                // shop.
                                if (usage.memo != null && usage.memo.length() > 0) {
                                    transaction.setShopId(Shop.findOrCreateByName(usage.memo).getId());
                                }
                            }
                            // The receipt is saved first because the transaction stores the
                            // receipt's generated id.
                            if (receipt.getValidationErrorStringResId() != 0 || !receipt.save()) {
                                throw new ImportFailure(receipt.getValidationErrorStringResId());
                            }
                            transaction.setReceiptId(receipt.getId());
                            if (transaction.getValidationErrorStringResId() != 0 || !transaction.save()) {
                                throw new ImportFailure(transaction.getValidationErrorStringResId());
                            }
                        }
                    }
                    account.setBalanceBasedOnCurrent(balance);
                    account.setNfcCardId(nfcCardId);
                    // Every usage in the list, including those skipped above, gets its history
                    // entry marked saved for this card.
                    for (NfcUsage usage : finalUsages) {
                        NfcHistory.setSaved(nfcCardId, usage.transactionId);
                    }
                    account.save();

                    // On success this null is what saveEntries returns to its caller.
                    return null;
                }
            });
        } catch (SQLException e) {
            // ORMLite wraps a non-SQL exception from the callable in an SQLException, so the
            // ImportFailure is read back from its cause.
            if (e.getCause() instanceof ImportFailure && ((ImportFailure) e.getCause()).errorId != 0) {
                return ((ImportFailure) e.getCause()).errorId;
            }
            AppUtil.reportException(e);
            e.printStackTrace();
            // A database exception or a save that failed without a validation code.
            return R.string.operation_failed;
        }
    }

    /**
     * Thrown out of the import's database transaction, which rolls it back, with the failed
     * usage's validation code.
     */
    static class ImportFailure extends RuntimeException {
        /**
         * This is the string resource id of the validation message, or 0 when the save failed
         * without one.
         */
        final int errorId;

        ImportFailure(int errorId) {
            this.errorId = errorId;
        }
    }

    /**
     * Each line is compared with the line after it. The last line never becomes a usage itself,
     * and an empty or one-line list gives no usages.
     */
    public static List<NfcUsage> buildEntries(Integer nfcCardId, List<ParseResult.ParsedLine> lineList) {
        List<NfcUsage> usages = new ArrayList<>();
        List<ParseResult.ParsedLine> list = lineList;

        for (int i = 0; i < list.size() - 1; i++) {
            ParseResult.ParsedLine line = list.get(i);
            if (!list.get(i + 1).isEmpty()) {
                // Example: a line with balance 800 followed by one with 1000 gives a delta of 200.
                // That is stored as 200 for ordinary and charge lines, and as -200 for a transfer.
                int delta = (int) (list.get(i + 1).getBalance() - line.getBalance());
                if (line.isTransfer()) {
                    usages.add(new NfcUsage(nfcCardId, 3, line.getName(), line.getMemo(), -delta, line.getUsedAt(), line.getHistoryId()));
                } else {
                    usages.add(new NfcUsage(nfcCardId, line.isCharge() ? 1 : 0, line.getName(), line.getMemo(), delta, line.getUsedAt(), line.getHistoryId()));
                }
            } else {
                // When the next line is empty, the scan stops. Before that, a line with an initial
                // transfer adds a kind 3 usage for its whole balance.
                if (line.hasInitialTransfer()) {
                    usages.add(new NfcUsage(nfcCardId, 3, line.getTransferName(), line.getMemo(), line.getBalance().intValue(), line.getUsedAt(), line.getHistoryId()));
                }
                break;
            }
        }
        // Reversing puts the usages in the opposite order to the lines, so the usage from the line
        // nearest the end comes first.
        Collections.reverse(usages);
        return usages;
    }
}
