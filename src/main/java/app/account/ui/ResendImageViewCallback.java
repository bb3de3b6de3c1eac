/*
 * Fills the inflated resend dialog by loading the receipt's thumbnail, found by its GuId, into the
 * dialog's thumbnail view through the adapter; the menu listener it holds supplies both the
 * adapter and the receipt.
 */
package app.account.ui;

import android.view.View;
import android.widget.ImageView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Dialogs;

public class ResendImageViewCallback implements Dialogs.ViewInitializer {
    public final ResendMenuClickListener settings;

    public ResendImageViewCallback(ResendMenuClickListener menuClickListener) {
        this.settings = menuClickListener;
    }

    @Override
    public void initView(View view) {
        ReceiptStatusAdapter.loadThumbnail(this.settings.adapter,
                                          (ImageView)view.findViewById(R.id.thumbnail),
                                          settings.receipt.getGuId());
    }
}
