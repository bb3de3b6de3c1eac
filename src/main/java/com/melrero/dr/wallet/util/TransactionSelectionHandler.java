/*
 * Applies a category change, an account move, a deletion or a conversion to selected receipt and
 * transfer entries once an undo snackbar closes, keeping at most one selection pending. selectItem
 * checks the validator and hands a one-item list to showUndoSnackbar. showUndoSnackbar first
 * commits any selection still pending, then stores the new one; the snackbar's action drops it,
 * and its dismissal applies it. applyChanges runs all the changes in one database transaction, so
 * a throw from any change rolls back the whole batch and the items are posted back as pending.
 */
package com.melrero.dr.wallet.util;

import app.db.DatabaseHelper;
import app.receipt.ItemBase;
import app.receipt.ReceiptEntry;
import app.receipt.TransferEntry;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.CategoryTransaction;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.misc.TransactionManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import events.CategoryChangedEvent;
import events.PendingChangesEvent;

public class TransactionSelectionHandler {
    public Activity activity;
    public PendingAction pendingAction;
    public List<ItemBase> selection;
    /**
     * Decides whether selectItem may queue an item for the given action.
     */
    public Validator validator;

    public interface Validator {
        boolean accepts(ItemBase itemBase, PendingAction pendingAction);
    }

    /**
     * Holds an action code with the category used by type 0 or the account used by types 1 and 2.
     * Each constructor leaves the other field null.
     */
    public static class PendingAction {
        public Account account;
        public int actionType;
        public Category category;

        public PendingAction(int actionType, Category category) {
            this.actionType = actionType;
            this.category = category;
        }

        public PendingAction(int actionType, Account account) {
            this.account = account;
            this.actionType = actionType;
        }
    }

    public TransactionSelectionHandler(Validator validator, Activity activity) {
        this.validator = validator;
        this.activity = activity;
    }

    /**
     * Commits the selection still waiting on its snackbar, if there is one.
     */
    public void applySelection() {
        if (this.selection != null) {
            applyChanges(this.selection, this.pendingAction);
        }
    }

    public void selectItem(final ItemBase item, final PendingAction action) {
        if (this.validator.accepts(item, action)) {
            final List<ItemBase> list = Arrays.asList(new ItemBase[]{item});
            showUndoSnackbar(list, action);
        }
    }

    public void showUndoSnackbar(final List<ItemBase> items, final PendingAction action) {
        // The earlier selection is committed here, so replacing it never discards it.
        if (this.selection != null) {
            applyChanges(this.selection, this.pendingAction);
        }
        new Throwable().printStackTrace();
        this.selection = items;
        this.pendingAction = action;
        // A duration of 0 is Snackbar's long length.
        Snackbar snackbar = Snackbar.make(this.activity.findViewById(android.R.id.content), "選択が保存されました", 0);
        snackbar.setAction("やり直す", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo clears the pending state before the snackbar closes, so onDismissed then
                // finds nothing to apply; the items are posted back as pending.
                TransactionSelectionHandler.this.selection = null;
                TransactionSelectionHandler.this.pendingAction = null;
                EventBus.getDefault().post(new PendingChangesEvent(items));
            }
        });
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                // The identity check applies only this snackbar's list. After undo the selection
                // is null, and after a newer selection it is a different list, because
                // showUndoSnackbar already committed this one.
                if (TransactionSelectionHandler.this.selection != null && TransactionSelectionHandler.this.selection == items) {
                    TransactionSelectionHandler.this.applyChanges(TransactionSelectionHandler.this.selection, TransactionSelectionHandler.this.pendingAction);
                }
            }
        });
        snackbar.show();
    }

    public final void applyChanges(final List<ItemBase> itemBases, final PendingAction action) {
        // Clearing first means a dismissal that arrives later can't apply the same list again.
        this.selection = null;
        this.pendingAction = null;
        try {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (int i = 0; i < itemBases.size(); i++) {
                        // Entries with isSelected already set are skipped. The flag is set on
                        // every entry only after all the changes succeed, so a rollback leaves it
                        // untouched.
                        if (!((ItemBase) itemBases.get(i)).isSelected) {
                            TransactionSelectionHandler.this.applyChange((ItemBase) itemBases.get(i), action);
                        }
                    }
                    for (ItemBase itemBase : itemBases) {
                        itemBase.isSelected = true;
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.selection = null;
            this.pendingAction = null;
            // On failure the items are posted back as pending changes.
            EventBus.getDefault().post(new PendingChangesEvent(itemBases));
        }
        // These steps run after both success and failure.
        DatabaseHelper.touchCache();
        EventBus.getDefault().post(new CategoryChangedEvent());
    }

    public final void applyChange(ItemBase item, PendingAction action) {
        // Non-receipt entries are handled as transfers: type 3 deletes one and type 2 moves it.
        // Receipt entries use type 0 to change the category and type 1 to become a transfer. Any
        // other combination changes nothing but still completes the pending input.
        if (!(item instanceof ReceiptEntry)) {
            if (action.actionType == 3) {
                deleteTransfer((TransferEntry) item);
            } else if (action.actionType == 2) {
                moveTransferAccount((TransferEntry) item, action.account);
            }
        } else if (action.actionType == 0) {
            Transaction transaction = Transaction.find(((ReceiptEntry) item).transactionId);
            transaction.setCategoryId(action.category.getId());
            transaction.save();
            if (transaction.getName() != null) {
                // The category preference sent to the server carries the category's guid and the
                // transaction's name.
                DrWalletApi.getService().postCatgoryPreference(new CategoryTransaction(action.category.getGuId(), transaction.getName()), new DrWalletApi.LoggingCallback("postingCategoryPreference"));
            }
        } else if (action.actionType == 1) {
            convertToTransfer((ReceiptEntry) item, action.account);
        }
        item.pendingInput.done();
    }

    public final void deleteTransfer(TransferEntry item) {
        AccountTransfer accountTransfer = AccountTransfer.find(item.pendingInput.getAccountTransferId());

        // Rebuilds the transfer as an ordinary receipt from the entry's fields, keeping the
        // transfer's creation time. A non-zero result shows a toast and aborts the batch.
        int errno = new ReceiptBuilder()
                .setName(item.name)
                .setAccount(item.account)
                .setAmount(item.amount)
                .setCategory(item.category)
                .setTransactedAt(item.transactedAt)
                .setCreatedAt(accountTransfer.getCreatedAt())
                .setShopName(item.shopName)
                .save();

        if (errno != 0) {
            Toast.makeText(this.activity, accountTransfer.getValidationErrorStringResId(), Toast.LENGTH_LONG).show();
            // The throw rolls back the surrounding database transaction in applyChanges.
            throw new IllegalArgumentException();
        } else {
            accountTransfer.softDelete();
            if (item.name != null && item.name.length() != 0) {
                // This preference carries the pending input's account guid in both account slots,
                // and false as its last flag, where a move sends true.
                com.melrero.dr.wallet.api.model.Transaction preference = new com.melrero.dr.wallet.api.model.Transaction(item.pendingInput.getAccount().getGuId(), item.pendingInput.getAccount().getGuId(), item.isExpense.booleanValue(), item.name, Boolean.valueOf(false));
                DrWalletApi.getService().postAcountTransferPreference(preference, new DrWalletApi.LoggingCallback("postingtransferpreference"));
            }
        }
    }

    public final void moveTransferAccount(TransferEntry item, Account account) {
        AccountTransfer accountTransfer = AccountTransfer.find(item.pendingInput.getAccountTransferId());
        // For an expense transfer the destination account is replaced; otherwise the source
        // account is.
        if (item.isExpense.booleanValue()) {
            accountTransfer.setToAccountId(account.getId());
        } else {
            accountTransfer.setFromAccountId(account.getId());
        }
        // Validation runs after the change and before the save, so an invalid account leaves the
        // database untouched and aborts the batch.
        if (accountTransfer.getValidationErrorStringResId() != 0) {
            Toast.makeText(this.activity, accountTransfer.getValidationErrorStringResId(), Toast.LENGTH_LONG).show();
            throw new IllegalArgumentException();
        }
        accountTransfer.save();
        if (item.name != null && item.name.length() != 0) {
            com.melrero.dr.wallet.api.model.Transaction preference = new com.melrero.dr.wallet.api.model.Transaction(item.pendingInput.getAccount().getGuId(), account.getGuId(), item.isExpense.booleanValue(), item.name, Boolean.valueOf(true));
            DrWalletApi.getService().postAcountTransferPreference(preference, new DrWalletApi.LoggingCallback("postingtransferpreference"));
        }
    }

    public final void convertToTransfer(ReceiptEntry item, Account account) {
        Transaction transaction = Transaction.find(item.transactionId);
        boolean isExpense = transaction.getCategory().isExpense();
        Receipt receipt = transaction.getReceipt();
        // Only a receipt with a single transaction can become a transfer; others throw and roll
        // back the batch.
        if (receipt.getTransactions().size() > 1) {
            throw new IllegalStateException();
        }
        AccountTransfer accountTransfer = new AccountTransfer();
        accountTransfer.setAmount(receipt.getAmount());
        // The direction follows the category. An expense of 500 on account A, converted with
        // chosen account B, becomes a 500 transfer from A to B; an income becomes a transfer from
        // B to A.
        accountTransfer.setFromAccountId(isExpense ? transaction.getAccountId() : account.getId());
        accountTransfer.setToAccountId(isExpense ? account.getId() : transaction.getAccountId());
        accountTransfer.setTransactedAt(receipt.getTransactedAt());
        accountTransfer.setName(transaction.getName());
        accountTransfer.setCreatedAt(receipt.getCreatedAt());
        if (accountTransfer.getValidationErrorStringResId() != 0) {
            Toast.makeText(this.activity, accountTransfer.getValidationErrorStringResId(), Toast.LENGTH_LONG).show();
            throw new IllegalArgumentException();
        }
        // The transfer is saved before the receipt is soft-deleted, and both commit or roll back
        // together with the batch.
        accountTransfer.save();
        receipt.softDelete();

        // Unlike the other transfer preferences, this one passes null as its last flag.
        com.melrero.dr.wallet.api.model.Transaction preference = new com.melrero.dr.wallet.api.model.Transaction(transaction.getAccount().getGuId(), account.getGuId(), item.isExpense.booleanValue(), item.name, null);
        DrWalletApi.getService().postAcountTransferPreference(preference, new DrWalletApi.LoggingCallback("postingtransferpreference"));
    }
}
