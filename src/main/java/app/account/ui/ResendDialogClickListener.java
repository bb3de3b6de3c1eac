/*
 * Dialog button handler that resends the receipt held by its parent menu listener by passing that
 * receipt and the parent's adapter to ReceiptStatusAdapter.resendReceipt.
 */
package app.account.ui;

import android.content.DialogInterface;

public class ResendDialogClickListener implements DialogInterface.OnClickListener {
    public final ResendMenuClickListener resendMenuClickListener;

    public ResendDialogClickListener(ResendMenuClickListener parent) {
        resendMenuClickListener = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReceiptStatusAdapter.resendReceipt(resendMenuClickListener.adapter,
                                          resendMenuClickListener.receipt);
    }
}
