/*
 * Row click handler for a receipt that opens a dialog inflated from the resend layout, whose
 * thumbnail is filled by ResendImageViewCallback. One button resends the receipt and the other
 * opens the camera to retake it. Each handler is given this object to reach the adapter and the
 * receipt.
 */
package app.account.ui;

import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.util.Dialogs;

public class ResendMenuClickListener implements View.OnClickListener {
    public final Receipt receipt;

    public final ReceiptStatusAdapter adapter;

    public ResendMenuClickListener(ReceiptStatusAdapter outerClass,
                                   Receipt			  receipt) {

        this.adapter = outerClass;
        this.receipt = receipt;
    }

    @Override
    public void onClick(View v) {
        Dialogs.createInflatedBuilder(
                adapter.context,
                R.layout.dialog_resend_image,
                new ResendImageViewCallback(this))
               .setPositiveButton("再送信する", new ResendDialogClickListener(this))
               .setNegativeButton("再撮影する", new CameraClickListener(this))
               .show();
    }

}
