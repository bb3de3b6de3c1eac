/*
 * Deletes a failed upload when the user picks delete: it drops the upload from the stored failed
 * list and passes its image path to ImageFiles.deleteLater, then removes the matching row from the
 * adapter's item list.
 */
package app.account.ui;

import android.content.DialogInterface;

import com.melrero.dr.wallet.util.ImageFiles;
import com.melrero.dr.wallet.util.PrefStore;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final ResendDeleteClickListener resendDeleteClickListener;

    public DeleteClickListener(ResendDeleteClickListener	parent) {
        resendDeleteClickListener = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefStore.failedImagesV2.remove(resendDeleteClickListener.upload);
        ImageFiles.deleteLater(resendDeleteClickListener.upload.path);
        // The index must be found before removal; if the item is already gone it is -1 and removal
        // is skipped.
        int itemIndex = ReceiptStatusAdapter.getItems(resendDeleteClickListener.adapter)
                                           .indexOf(resendDeleteClickListener.item);
        if (itemIndex < 0) {
            return;
        }
        ReceiptStatusAdapter.getItems(resendDeleteClickListener.adapter)
                           .remove(itemIndex);
        // Reporting only the removed position lets the list animate that one removal instead of
        // redrawing every row.
        resendDeleteClickListener.adapter.notifyItemRemoved(itemIndex);
    }
}
