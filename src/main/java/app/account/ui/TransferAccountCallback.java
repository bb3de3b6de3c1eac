/*
 * Receives the account picked in the dialog that TransferClickListener opens. It stores that
 * account as the entry's source account and rebuilds the row title from it and the adapter's
 * selected account.
 */
package app.account.ui;

import app.dialog.AccountDialogs;

import com.melrero.dr.wallet.db.model.Account;

public class TransferAccountCallback implements AccountDialogs.OnAccountSetListener {
    public final TransferClickListener clickListener;

    public TransferAccountCallback(TransferClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAccountSet(Account account) {
        this.clickListener.usage.account = account;
        this.clickListener.holder.titleText.setText(this.clickListener.usage.account.getName() + " → " + CategoryAdapter.accountOf(this.clickListener.holder.adapter).getName());
    }

}
