/*
 * Shows receipts and transfers under sticky day headers, with stable ids. getHeaderId groups rows
 * by CalendarUtils.dateToDayNumber, and the header text is headerPrefix followed by the formatted
 * date. Selecting a row looks up its transaction time from Receipt or AccountTransfer and opens
 * ReceiptPreviewActivity. scrollToDate binary-searches items for a date and puts the first row of
 * that date at the top.
 */
package app.account.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import ui.holder.BaseSummaryViewHolder;
import ui.holder.ReceiptRowHolder;
import ui.holder.SummaryViewHolder;
import listener.SelectionListener;
import app.receipt.ReceiptTransfer;
import stickyheader.StickyHeadersAdapter;

public class ReceiptTransferAdapter extends BaseListAdapter<ReceiptTransfer, BaseSummaryViewHolder> implements StickyHeadersAdapter<ReceiptTransferAdapter.HeaderViewHolder> {
    public String headerPrefix = "";
    public boolean showAmount;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public HeaderViewHolder(View view) {
            super(view);
            this.textView = (TextView) view;
        }
    }

    public ReceiptTransferAdapter(final FragmentActivity fragmentActivity, boolean z) {
        super(fragmentActivity);
        // With stable ids, getItemId must give the same value for the same row; it is built from
        // sourceId and checked.
        setHasStableIds(true);
        this.showAmount = z;
        setListener(new SelectionListener<ReceiptTransfer>() {
            @Override
            public void onSelected(ReceiptTransfer receiptTransfer) {
                if (fragmentActivity instanceof MainActivity) {
                    AnalyticsLogger.logCalendarViewItem();
                }
                Intent intent = new Intent(ReceiptTransferAdapter.this.context, (Class<?>) ReceiptPreviewActivity.class);
                Integer valueOf = Integer.valueOf(receiptTransfer.sourceId);
                // Checked rows take their time from the stored Receipt and the others from the
                // AccountTransfer, both found by sourceId. That time travels in a new
                // ReceiptTransfer under the "receipt_transfer" extra.
                Date transactedAt = receiptTransfer.checked ? Receipt.find(valueOf).getTransactedAt() : AccountTransfer.find(valueOf).getTransactedAt();
                intent.putExtra("receipt_transfer", new ReceiptTransfer(receiptTransfer.sourceId, receiptTransfer.checked, transactedAt));
                ReceiptTransferAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int position) {
        if (!AppUtil.isIntInRange(position, 0, getItemCount() - 1)) {
            return;
        }
        headerViewHolder.textView.setText(this.headerPrefix + CalendarUtils.formatDateValue(((ReceiptTransfer) getItem(position)).date, 0));
    }

    @Override
    public void onBindItem(BaseSummaryViewHolder baseSummaryViewHolder, ReceiptTransfer receiptTransfer, int position) {
        // showAmount is applied again on every bind, so a change made through setShowAmount
        // reaches existing holders when their rows are next bound.
        baseSummaryViewHolder.setShowsDate(this.showAmount);
        baseSummaryViewHolder.bind(receiptTransfer);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new HeaderViewHolder(inflater.inflate(R.layout.row_day_header, viewGroup, false));
    }

    @Override
    public BaseSummaryViewHolder onCreateItemHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_receipt_summary, viewGroup, false);
        // Both types inflate row_receipt_summary; checked rows (type 0) get SummaryViewHolder and
        // the others get ReceiptRowHolder.
        if (viewType == 0) {
            return new SummaryViewHolder(view, this.showAmount);
        }
        return new ReceiptRowHolder(view, this.showAmount);
    }

    public void setShowAmount(boolean z) {
        this.showAmount = z;
    }

    public void setHeaderPrefix(String str) {
        this.headerPrefix = str;
    }

    public void scrollToDate(Calendar calendar, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, int direction) {
        int binarySearch;
        int d2 = linearLayoutManager.findLastVisibleItemPosition();
        // Returns without scrolling for an empty list, when no item is visible (a negative
        // position), or when the last visible row already falls on the requested day.
        if (getItemCount() == 0 || d2 < 0 || CalendarUtils.isSameDay(calendar, CalendarUtils.toCalendar(((ReceiptTransfer) getItem(d2)).date))) {
            return;
        }
        // Collections.binarySearch needs items sorted by ReceiptTransfer's natural order and
        // returns a negative value when nothing equal is found. On a miss, direction 1 jumps to
        // index 0, direction 2 to the last index, and any other value aborts.
        int binarySearch2 = Collections.binarySearch(this.items, new ReceiptTransfer(-1, true, calendar.getTime()));
        if (binarySearch2 < 0) {
            if (direction == 1) {
                binarySearch2 = 0;
            } else if (direction != 2) {
                return;
            } else {
                binarySearch2 = this.items.size() - 1;
            }
        }
        // Move back to the first item of the same date
        while (true) {
            binarySearch = binarySearch2 - 1;
            // binarySearch can land on any of several equal items, so this loop steps back while
            // the previous item has the same date. For example, dates [1, 2, 2, 2, 3] with a hit
            // at index 3 end at index 1, and reaching index 0 stops the loop.
            if (binarySearch2 <= 0 || !CalendarUtils.isSameDate(((ReceiptTransfer) getItem(binarySearch2)).date, ((ReceiptTransfer) getItem(binarySearch)).date)) {
                break;
            }
            binarySearch2 = binarySearch;
        }
        linearLayoutManager.scrollToPositionWithOffset(binarySearch2, 0);
    }

    @Override
    public long getHeaderId(int position) {
        if (!AppUtil.isIntInRange(position, 0, getItemCount() - 1)) {
            return 0L;
        }
        return CalendarUtils.dateToDayNumber(((ReceiptTransfer) getItem(position)).date);
    }

    @Override
    public long getItemId(int position) {
        if (!AppUtil.isIntInRange(position, 0, getItemCount() - 1)) {
            return 0L;
        }
        ReceiptTransfer receiptTransfer = (ReceiptTransfer) getItem(position);
        // Unchecked rows are offset by 100000 so a receipt and a transfer with the same sourceId
        // get different ids; for example, sourceId 42 gives 42 when checked and 100042 when not.
        return receiptTransfer.sourceId + (receiptTransfer.checked ? 0 : 100000);
    }

    @Override
    public int getItemViewType(int position) {
        return !((ReceiptTransfer) getItem(position)).checked ? 1 : 0;
    }
}
