/*
 * Holds the form state for adding or editing a money entry, which is either a receipt (type 4 when
 * the first transaction's category is an expense, 2 otherwise) or an account transfer (type 8),
 * and turns that state into saved models. The three constructors seed the fields from an existing
 * receipt, from a date for a new entry, or from an existing transfer. Setters then change the
 * fields, and several of them post change events on the EventBus given through setChangeListener.
 * save branches on the current type, so a receipt can be rewritten as a transfer or a transfer as
 * a receipt. In that case the new record is saved and the old one is soft-deleted. Outcomes go to
 * the ResultCallback, and validation errors are shown as toasts.
 */
package app.wallet.edit;

import android.content.Context;
import android.content.DialogInterface;

import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.ShopNode;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import callback.ResultCallback;
import de.greenrobot.event.EventBus;
import events.AccountChangedEvent;
import events.CategoryChangedEvent;
import events.ShopNameChangedEvent;
import events.TransactedAtChangedEvent;

public class TransactionEditor extends BaseEditor implements TransactionEditable, CategoryEditable, CategoryId,
        AccountEditable, ItemEditable, ToAccountEditable, FromAccountEditable, ItemAdapterBase,
        TransactedAtEditable, ShopNameEditable, FormulaEditable {

    // 2: 収入, 4: 支出, 8: 口座間振替
    public int type;

    /**
     * For receipts this is compared in save with the edited receipt's total to decide whether the
     * item amounts must be synced.
     */
    public Integer amount;
    public String formula;
    public Date transactedAt;
    public String shopName;
    /**
     * Written to a receipt only when save creates a new one; setShop sets it together with the
     * shop name.
     */
    public Integer shopId;
    public String note = "";
    /**
     * The type at construction; when save runs with a different type and no category chosen, it
     * clears each transaction's category.
     */
    public int originalType;

    /**
     * Each constructor sets at most one of these; which one is set decides whether save updates,
     * creates or converts a record.
     */
    public Receipt editingReceipt = null;
    public AccountTransfer editingTransfer = null;

    /**
     * account is written to every transaction of a receipt, while fromAccount and toAccount are
     * used only when saving a transfer.
     */
    public Account account;
    public Category category;
    public Account fromAccount;
    public Account toAccount;

    /**
     * setType, setCategory, setAccount, setTransactedAt and setShopName post through this without
     * a null check, so setChangeListener must run before any of them. Constructors assign fields
     * directly and post no events.
     */
    public transient EventBus changeListener;

    /**
     * The first transaction decides the direction: its account fills account and either
     * fromAccount (expense) or toAccount (income). The receipt needs at least one transaction, and
     * at least one account must exist for the defaults below.
     */
    public TransactionEditor(Receipt receipt) {
        Transaction item = receipt.getTransactions().get(0);

        boolean isExpense = item.getCategory().isExpense();

        account = item.getAccount();

        if (isExpense) {
            fromAccount = item.getAccount();
        } else {
            toAccount = item.getAccount();
        }
        amount = receipt.getAmount();
        transactedAt = receipt.getTransactedAt();
        // Null when the receipt's transactions do not all share one category.
        category = commonCategory(receipt);
        shopName = item.getShop() != null ? item.getShop().getName() : null;
        shopId = receipt.getMobileOrderShopId();
        note = receipt.getNote();
        originalType = this.type = isExpense ? 4 : 2;
        this.editingReceipt = receipt;

        List<Account> accounts = Account.findAllSorted();

        if (fromAccount == null) {
            fromAccount = accounts.get(0);
        }

        if (toAccount == null) {
            // The transfer side that is still empty defaults from the sorted list. For example,
            // with three accounts toAccount takes index 1; with one account min(0, 1) = 0, so both
            // sides name the same account.
            toAccount = accounts.get(Math.min(accounts.size() - 1, 1));
        }
    }

    /**
     * A new entry, an expense by default, dated transactedAt; the accounts default as for an
     * edited receipt, so at least one account must exist.
     */
    public TransactionEditor(Date transactedAt) {
        this.transactedAt = transactedAt;
        amount = 0;
        originalType = type = 4;
        List<Account> accounts = Account.findAllSorted();
        account = fromAccount = accounts.get(0);
        toAccount = accounts.get(Math.min(accounts.size() - 1, 1));
    }

    /**
     * account starts as the source account, so switching this form to a receipt type books the
     * items against it; category is null until one is chosen.
     */
    public TransactionEditor(AccountTransfer transfer) {
        account = transfer.getFromAccount();
        fromAccount = transfer.getFromAccount();
        toAccount = transfer.getToAccount();
        amount = transfer.getAmount();
        transactedAt = transfer.getTransactedAt();
        category = null;
        shopName = null;
        shopId = null;
        originalType = type = 8;
        note = transfer.getNote();
        this.editingTransfer = transfer;
    }

    @Override
    public boolean isSplit() {
        return false;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Changing the type clears the category through setCategory, which also posts a change event,
     * so a category picked for one type is not kept for another.
     */
    @Override
    public void setType(int type) {
        this.type = type;
        setCategory(null);
    }

    @Override
    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    @Override
    public void setCategory(Category category) {
        changeListener.post(new CategoryChangedEvent(category));
        this.category = category;
    }

    @Override
    public void setAccount(Account account) {
        changeListener.post(new AccountChangedEvent(account));
        this.account = account;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public Account getFromAccount() {
        return fromAccount;
    }

    @Override
    public Account getToAccount() {
        return toAccount;
    }

    @Override
    public void setFromAccount(Account a) {
        this.fromAccount = a;
    }

    @Override
    public void setToAccount(Account a) {
        this.toAccount = a;
    }

    @Override
    public Date getTransactedAt() {
        return transactedAt;
    }

    @Override
    public void setTransactedAt(Date transactedAt) {
        changeListener.post(new TransactedAtChangedEvent(transactedAt));
        this.transactedAt = transactedAt;
    }

    /**
     * Walks the transactions and returns null as soon as one has a category id that differs from
     * the category seen so far. For example, ids 5, 5 give category 5, while 5, 7 give null at the
     * second item. An empty receipt also gives null.
     */
    public Category commonCategory(Receipt receipt) {
        Category result = null;
        for (Transaction item : receipt.getTransactions()) {
            if (result != null && !result.getId().equals(item.getCategoryId())) {
                return null;
            }
            result = item.getCategory();
        }
        return result;
    }

    /**
     * Only types 2, 4 and 8 are handled; any other value falls through the switch without saving
     * or calling the callback.
     */
    @Override
    public void save(final Context context, final ResultCallback<BaseModel> callback) {
        switch (type) {
            case 2:
            case 4:
                Receipt receipt;
                Iterable<Transaction> items;
                String shopName;
                BaseModel shop = null;

                final Receipt result2;

                // An edited receipt is reused in place; otherwise a fresh Receipt is built for a
                // new entry or a converted transfer.
                receipt = editingReceipt != null ? editingReceipt : new Receipt();
                receipt.setNote(note);

                // Converting a transfer, or a new entry, into a receipt: the new receipt is saved
                // first so its id exists for the single new transaction built from this form.
                if (editingReceipt == null) {
                    // 口座間振替から
                    receipt.setTransactedAt(transactedAt);

                    // statusIdをセット
                    receipt.setStatusId(2);

                    receipt.setMobileOrderShopId(shopId);

                    int errorStringResId;
                    if ((errorStringResId = receipt.getValidationErrorStringResId()) != 0) {
                        ToastHelper.showResourceToast(errorStringResId);
                        callback.onFailure();
                        return;
                    }
                    receipt.save();

                    // 新しくトランザクション作成
                    Transaction transaction = new Transaction(amount, null, receipt.getId(), null,
                            category != null ? category.getId() : null, null);
                    items = Arrays.asList(transaction);
                } else {
                    // For an edited receipt only the note and date change at this level; its
                    // mobile order shop id is left as it was.
                    receipt.setTransactedAt(transactedAt);

                    int errorStringResId;
                    if ((errorStringResId = receipt.getValidationErrorStringResId()) != 0) {
                        ToastHelper.showResourceToast(errorStringResId);
                        callback.onFailure();
                        return;
                    }
                    receipt.save();

                    // Every existing line of the edited receipt is updated by the loop below.
                    items = receipt.getTransactions();
                }

                // お店の名前がある場合は名前からお店を検索または作成
                shopName = this.shopName;
                // A null or empty name leaves shop null, so the loop clears the shop id on every
                // transaction.
                if (shopName != null && shopName.length() > 0) {
                    shop = Shop.findOrCreateByName(this.shopName);
                }
                // Each transaction gets the form's account and shop. A chosen category overrides
                // all lines. With no category chosen, the existing categories stay unless the type
                // changed: an expense receipt switched to income with no pick gets null category
                // ids, so expense categories are not left on it. This keeps mixed categories, for
                // which commonCategory gave null.
                for (Transaction item : items) {
                    item.setAccountId(account == null ? null : account.getId());
                    item.setShopId(shop == null ? null : shop.getId());

                    if (category != null) {
                        item.setCategory(category);
                    } else if (type != originalType) {
                        item.setCategoryId(null);
                    }

                    int errorStringResId;
                    // A failure here stops the loop; transactions saved in earlier passes keep
                    // their saved state.
                    if ((errorStringResId = item.getValidationErrorStringResId()) != 0) {
                        ToastHelper.showResourceToast(errorStringResId);
                        item.deleteFromCache();
                        callback.onFailure();
                        // A receipt created here is soft-deleted again on failure so no empty
                        // receipt is left; an edited receipt is kept as it was.
                        if (editingReceipt == null) {
                            receipt.softDelete();
                        }
                        return;
                    }
                    if (!item.save()) {
                        item.deleteFromCache();
                        callback.onFailure();
                        if (editingReceipt == null) {
                            receipt.softDelete();
                        }
                        return;
                    }
                }
                // The source transfer is soft-deleted only after every transaction has been saved.
                if (editingTransfer != null) {
                    editingTransfer.softDelete();
                }
                // 合計金額が異なる場合は詳細編集を促す
                if (editingReceipt != null && editingReceipt.getAmount() != amount.intValue()) {
                    result2 = receipt;
                    if (editingReceipt.getTransactions().size() == 1) {
                        // 1品目の場合は同期してsuccess終了
                        Transaction transaction = editingReceipt.getTransactions().get(0);
                        transaction.setAmount(amount);
                        transaction.save();
                        callback.onSuccess(result2);
                    } else {
                        // Cancelling or pressing OK both report success with the saved receipt;
                        // the total itself is not changed here.
                        Dialogs.createBuilder(context).setMessage("レシートの総額はこの画面から編集できません、各品目を編集してください")
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        callback.onSuccess(result2);
                                    }
                                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onSuccess(result2);
                                    }
                                }).show();
                    }
                } else {
                    callback.onSuccess(receipt);
                }
                break;
            case 8:
                // Reuses the edited transfer, or builds a new one for a new entry or a converted
                // receipt.
                AccountTransfer accountTransfer = editingTransfer != null ? editingTransfer : new AccountTransfer();
                accountTransfer.setTransactedAt(transactedAt);
                accountTransfer.setFromAccountId(fromAccount == null ? null : fromAccount.getId());
                accountTransfer.setToAccountId(toAccount == null ? null : toAccount.getId());
                accountTransfer.setAmount(amount);
                accountTransfer.setNote(note);
                int errorStringResId;
                if ((errorStringResId = accountTransfer.getValidationErrorStringResId()) != 0) {
                    ToastHelper.showResourceToast(errorStringResId);
                    accountTransfer.deleteFromCache();
                    callback.onFailure();
                    return;
                }

                // Runs after validation, and excludes the transfer from summaries when its
                // destination is a goal account.
                accountTransfer.setExcludedFromSummary(toAccount.isGoalAccount());

                if (!accountTransfer.save()) {
                    callback.onFailure();
                    accountTransfer.deleteFromCache();
                    return;
                }
                // Success is reported before the preference post and before the source receipt is
                // soft-deleted.
                callback.onSuccess(accountTransfer);

                // When a receipt is converted, the receipt's first line supplies the account guId,
                // the expense flag and the name. The counter account is whichever side does not
                // match that guId. For example, if it matches fromAccount, toAccount's guId is
                // sent. The receipt is then soft-deleted.
                if (editingReceipt != null) {
                    Integer guId = editingReceipt.getTransactions().get(0).getAccount().getGuId();
                    DrWalletApi.getService().postAcountTransferPreference(
                            new com.melrero.dr.wallet.api.model.Transaction(
                                    guId,
                                    (guId.equals(fromAccount.getGuId()) ?
                                            toAccount : fromAccount).getGuId(),
                                    editingReceipt.getTransactions().get(0).getCategory().isExpense(),
                                    editingReceipt.getTransactions().get(0).getName()
                            ),
                            new DrWalletApi.LoggingCallback("postAcountTransferPreference"));
                    editingReceipt.softDelete();
                }
                break;
        }
    }

    @Override
    public String getFormula() {
        return formula;
    }

    @Override
    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * Must be called before any setter that posts an event.
     */
    @Override
    public void setChangeListener(EventBus changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public String getShopName() {
        return shopName;
    }

    @Override
    public void setShopName(String shopName) {
        changeListener.post(new ShopNameChangedEvent(shopName));
        this.shopName = shopName;
    }

    /**
     * Sets the name through setShopName, which posts its event, and then takes the id from the
     * node; setShopName alone leaves shopId unchanged.
     */
    @Override
    public void setShop(ShopNode.Shop shop) {
        setShopName(shop.getName());
        shopId = shop.getId();
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public Integer getAmount() {
        return amount;
    }
}
