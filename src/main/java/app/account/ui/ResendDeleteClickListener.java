/*
 * Row click handler for a failed upload that asks whether to resend or delete it; it holds the
 * adapter, the upload and its row item, and the two dialog button handlers it creates reach all
 * three through this object.
 */
package app.account.ui;

import android.view.View;

import app.receipt.UploadTask;
import app.receipt.ReceiptStatusItem;

import com.melrero.dr.wallet.util.Dialogs;

public class ResendDeleteClickListener implements View.OnClickListener {

    public final UploadTask upload;
    public final ReceiptStatusItem item;
    public final ReceiptStatusAdapter adapter;

    public ResendDeleteClickListener(ReceiptStatusAdapter adapter, UploadTask upload, ReceiptStatusItem item) {
        this.adapter = adapter;
        this.upload = upload;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Dialogs.createBuilder(adapter.context)
                             .setMessage("再送しますか？削除しますか？")
                             .setPositiveButton("再送する", new ResendClickListener(this))
                             .setNegativeButton("削除", new DeleteClickListener(this))
                             .show();
    }

}
