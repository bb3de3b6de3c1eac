/*
 * bind fills the name, the account and the colored amount, and sets both buttons' listeners anew
 * so they capture this entry. Either button opens a picker. On a pick, loadItem reports the entry
 * to itemCallback, and then the screen's selection handler records the entry together with the
 * pending action.
 */
package ui.holder;

import android.view.View;
import android.widget.TextView;

import app.dialog.AccountDialogs;
import app.dialog.CategoryPickerDialog;
import app.receipt.ReceiptEntry;

import callback.CategoryPickCallback;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TransactionSelectionHandler;

/**
 * Row of a synced transaction waiting for review: its category can be changed (action 0), or it
 * can be turned into a transfer to another account (action 1).
 */
public class ReceiptEntryViewHolder extends ActionViewHolder<ReceiptEntry> {
    public TextView nameView;
    public TextView accountView;
    public TextView amountView;
    public View categoryButton;
    public View transferButton;

    public ReceiptEntryViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.name);
        accountView = itemView.findViewById(R.id.account_name);
        amountView = itemView.findViewById(R.id.amount);
        categoryButton = itemView.findViewById(R.id.category_button);
        transferButton = itemView.findViewById(R.id.transfer_account_button);
    }

    @Override
    public void bind(final ReceiptEntry entry) {
        // Records the entry as the row's item before the views are filled.
        super.bind(entry);
        nameView.setText(entry.name);
        accountView.setText(entry.account.getName());
        amountView.setText(StringUtil.formatYen(entry.amount));
        // Expense entries use the expense color; all others use the income color.
        amountView.setTextColor(context.getResources().getColor(entry.isExpense ? R.color.expense_color : R.color.income_color));
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryPickerDialog.show(context, entry.isExpense, new CategoryPickCallback() {
                    @Override
                    public void onCategoryPicked(Category category, boolean pickedExpense) {
                        // The entry is reported before selectItem, so the selection callback
                        // already knows it when the handler acts.
                        loadItem(entry);
                        // handlerRef must be set by the time of the pick, or this call throws.
                        handlerRef.get().selectItem(entry, new TransactionSelectionHandler.PendingAction(0, category));
                    }
                });
            }
        });
        // A receipt of several items cannot become a transfer.
        transferButton.setVisibility(entry.singleTransaction ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, but it only fires while the button
        // is visible.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountDialogs.showAccountDialog(context, new AccountDialogs.OnAccountSetListener() {
                    @Override
                    public void onAccountSet(Account account) {
                        loadItem(entry);
                        // As with the category button, the entry is reported first and then the
                        // account pick is handed to the handler.
                        handlerRef.get().selectItem(entry, new TransactionSelectionHandler.PendingAction(1, account));
                    }
                }, true, false);
            }
        });
    }
}
