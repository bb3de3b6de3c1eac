/*
 * Edits one Transaction line of a receipt, either a new one or one built from a given Transaction,
 * and saves it through save, which reports the outcome to a ResultCallback. A new line starts in
 * the top category for the given direction and takes its account and shop from the receipt's first
 * transaction. save validates first and then persists. Either failure shows a toast, removes the
 * transaction from the cache and calls onFailure. Success passes the saved transaction to
 * onSuccess.
 */
package app.wallet.edit;

import android.content.Context;

import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.ToastHelper;

import callback.ResultCallback;

public class ItemEditor extends BaseEditor implements ItemEditable, CategoryEditable, CategoryId,
        NameEditable {

    public Transaction item;

    /**
     * receiptId must name a receipt that has at least one transaction, because the account and
     * shop are read from its first one.
     */
    public ItemEditor(Integer receiptId, boolean outwards) {
        super();

        item = new Transaction();
        item.setReceiptId(receiptId);

        Category top = Category.getTop(outwards);
        item.setCategoryId(top.getId());

        Transaction first = Receipt.find(receiptId).getTransactions().get(0);
        item.setAccountId(first.getAccountId());
        item.setShopId(first.getShopId());
    }

    public ItemEditor(Transaction item) {
        super();

        this.item = new Transaction(item);
    }

    @Override
    public boolean isSplit() {
        return false;
    }

    @Override
    public void setAmount(Integer amount) {
        item.setAmount(amount);
    }

    @Override
    public void setName(String name) {
        item.setName(name);
    }

    @Override
    public String getName() {
        return item.getName();
    }

    @Override
    public Category getCategory() {
        return item.getCategory();
    }

    @Override
    public void setCategory(Category category) {
        item.setCategory(category);
    }

    @Override
    public Integer getAmount() {
        return item.getAmount();
    }

    @Override
    public void save(final Context context, ResultCallback<BaseModel> callback) {
        int errorStringResId;
        // A nonzero string resource id means validation failed; zero lets the save go ahead.
        if ((errorStringResId = item.getValidationErrorStringResId()) != 0) {
            ToastHelper.showResourceToast(errorStringResId);
            callback.onFailure();
            item.deleteFromCache();
            return;
        }

        if (!item.save()) {
            ToastHelper.showToast("保存に失敗しました");
            item.deleteFromCache();
            callback.onFailure();
            return;
        }
        callback.onSuccess(item);
    }
}
