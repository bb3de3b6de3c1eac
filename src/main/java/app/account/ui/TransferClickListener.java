/*
 * Opens the account picker for one transfer row, getting the Context through the holder's adapter.
 * The holder and entry kept here let TransferAccountCallback update both the entry and that row's
 * title.
 */
package app.account.ui;

import android.view.View;

import app.dialog.AccountDialogs;
import app.receipt.NfcUsage;

public class TransferClickListener implements View.OnClickListener {

    public final CategoryAdapter.TransferViewHolder holder;
    public final NfcUsage usage;

    public TransferClickListener(CategoryAdapter.TransferViewHolder holder, NfcUsage classification) {
        this.holder = holder;
        this.usage = classification;
    }

    @Override public void onClick(View v) {
        AccountDialogs.showAccountDialog(
                CategoryAdapter.contextOf(this.holder.adapter),
                new TransferAccountCallback(this), true, false);
    }
}
