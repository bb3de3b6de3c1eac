/*
 * Shows up to four recent receipts and transfers on a dashboard card and links each row to its
 * preview screen. The card layout holds a container with four prebuilt row views. bindData fills
 * the first rows with the loaded items, and updateVisibility hides the rest. With no items, the
 * first row shows an empty state instead. Three header buttons open the sorted receipt list, the
 * status screen and search.
 */
package app.dashboard;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.receipt.ReceiptTransfer;
import app.receipt.ReceiptTransfer.ReceiptTransferFilter;
import ui.holder.ReceiptRowHolder;
import ui.holder.SummaryViewHolder;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.ui.activity.ReceiptListActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptStatusActivity;
import com.melrero.dr.wallet.ui.activity.SearchActivity;
import com.melrero.dr.wallet.util.DateRange;

import java.util.List;

public class ReceiptListCardAdapter extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ReceiptListViewHolder(inflater.inflate(R.layout.card_dashboard_receipt_list, parent, false));
    }

    public class ReceiptListViewHolder extends CardViewHolder<List<ReceiptTransfer>> {
        public LinearLayout receiptContainer;

        @Override
        public List<ReceiptTransfer> loadData(DateRange dateRange) {
            // The date range is ignored, so the card always lists the four most recent entries,
            // which matches the four row views that updateVisibility walks.
            return ReceiptTransfer.findRecent(4);
        }

        @Override
        public void bindData(List<ReceiptTransfer> receiptTransfers) {
            if (receiptTransfers.size() == 0) {
                // Only child 0 is reused for the empty state, and updateVisibility(0) hides
                // children 1 to 3.
                bindEmptyState(receiptContainer.getChildAt(0));
                updateVisibility(0);
                return;
            }
            int i;
            for (i = 0; i < receiptTransfers.size(); i++) {
                // This is declared inside the loop, so each click listener captures its own entry.
                ReceiptTransfer item = receiptTransfers.get(i);
                // getChildAt returns null past the last child, so the list must never be longer
                // than the four rows the layout provides.
                View view = receiptContainer.getChildAt(i);
                (item.checked ? new SummaryViewHolder(view, true, false)
                        : new ReceiptRowHolder(view, true, false))
                        .bind(item);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ReceiptPreviewActivity.class);
                        // transactedAt is looked up at tap time, from Receipt when checked and
                        // from AccountTransfer otherwise, so each tap runs one find call.
                        intent.putExtra("receipt_transfer",
                                new ReceiptTransfer(
                                        item.sourceId,
                                        item.checked,
                                        item.checked
                                                ? Receipt.find(item.sourceId).getTransactedAt()
                                                : AccountTransfer.find(item.sourceId).getTransactedAt()));
                        context.startActivity(intent);
                    }
                });
            }
            // After the loop, i equals the item count, so i - 1 is the last filled index. With
            // three items, updateVisibility(2) shows rows 0 to 2 and hides row 3.
            updateVisibility(i - 1);
        }

        public final void updateVisibility(int maxIndex) {
            for (int i = 0; i < 4; i++) {
                receiptContainer.getChildAt(i).setVisibility(i <= maxIndex ? View.VISIBLE : View.GONE);
            }
        }

        public final void bindEmptyState(View item) {
            SummaryViewHolder holder = new SummaryViewHolder(item, false, false);
            holder.bindData(null);
            // The click listener is cleared because this row may still carry a preview listener
            // from an earlier non-empty bind.
            item.setOnClickListener(null);
        }

        public ReceiptListViewHolder(View view) {
            super(view);
            receiptContainer = view.findViewById(R.id.receipt_container);
            view.findViewById(R.id.sort_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReceiptListActivity.class);
                    ReceiptTransferFilter filter = new ReceiptTransferFilter();
                    // A fresh filter with only sortMode changed to 2 is passed under the
                    // receipt_list_setting extra.
                    filter.sortMode = 2;
                    intent.putExtra("receipt_list_setting", filter);
                    context.startActivity(intent);
                }
            });
            view.findViewById(R.id.cf_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReceiptStatusActivity.class);
                    context.startActivity(intent);
                }
            });
            view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SearchActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }
}
