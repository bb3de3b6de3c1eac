/*
 * Lists receipt and transfer rows, where one item can stand for several grouped rows counted by
 * its count field. Checked items use the receipt layout and holder, and the others use the
 * transfer layout. Each holder gets the RowActionListener set at the time it is created, so
 * setListener must run before holders are made. onTransactionDeleted lowers the count of the
 * matching receipt item and redraws the list.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.util.AnimationUtil;

import ui.holder.ClickableViewHolder;
import ui.holder.ReceiptViewHolder;
import ui.holder.TransferViewHolder;
import listener.RowActionListener;
import app.receipt.ReceiptListItem;

public class ReceiptListAdapter extends BaseListAdapter<ReceiptListItem, ClickableViewHolder> {
    public RowActionListener listener2;

    public ReceiptListAdapter(Context context) {
        super(context);
    }

    /**
     * Matches on sourceId alone, whether or not the item is checked, and returns the first match;
     * a null argument or no match gives -1.
     */
    public int indexOf(ReceiptListItem receiptListItem) {
        if (receiptListItem == null) {
            return -1;
        }
        int position = 0;
        while (position < getItemCount()) {
            ReceiptListItem receiptListItem2 = (ReceiptListItem) getItem(position);
            if (receiptListItem.sourceId != receiptListItem2.sourceId) {
                position++;
            } else {
                return position;
            }
        }
        return -1;
    }

    public void onTransactionDeleted(Receipt receipt) {
        int position = 0;
        while (true) {
            if (position >= getItemCount()) {
                break;
            }
            ReceiptListItem receiptListItem = (ReceiptListItem) getItem(position);
            // Only a checked item whose sourceId equals the receipt id matches. The first match
            // loses one from count and the scan stops, and the list is redrawn even when nothing
            // matched.
            if (!receiptListItem.checked || receiptListItem.sourceId != receipt.getId().intValue()) {
                position++;
            } else {
                receiptListItem.count--;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindItem(ClickableViewHolder clickableViewHolder, ReceiptListItem receiptListItem, int position) {
        // The container grows with the number of grouped rows
        if (clickableViewHolder.getContainer() != null) {
            // Height is row height times count plus AnimationUtil.dpToPx(count - 1). For example,
            // count 1 gives one row height plus dpToPx(0), and count 3 gives three row heights
            // plus dpToPx(2).
            clickableViewHolder.getContainer().setLayoutParams(new FrameLayout.LayoutParams(-1, (int) (getDimen(R.dimen.receipt_row_height) * receiptListItem.count + AnimationUtil.dpToPx(receiptListItem.count - 1))));
        }
        clickableViewHolder.bind(receiptListItem);
    }

    @Override
    public ClickableViewHolder onCreateItemHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new ReceiptViewHolder(layoutInflater.inflate(R.layout.row_receipt, viewGroup, false), this.listener2);
        }
        return new TransferViewHolder(layoutInflater.inflate(R.layout.row_transfer, viewGroup, false), this.listener2);
    }

    public void setListener(RowActionListener rowActionListener) {
        this.listener2 = rowActionListener;
    }

    @Override
    public int getItemViewType(int position) {
        return !((ReceiptListItem) getItem(position)).checked ? 1 : 0;
    }

    public final float getDimen(int resId) {
        return getContext().getResources().getDimension(resId);
    }
}
