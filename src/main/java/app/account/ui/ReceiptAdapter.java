/*
 * Lists transactions grouped under sticky date headers. getHeaderId gives every item of the same
 * day the same id, so the sticky-header support shows one header per day, labelled from the item's
 * date. scrollToDate finds a date in the sorted list and jumps to the first item of that day.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.receipt.TransactionItem;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Calendar;
import java.util.Collections;

import ui.holder.TransactionViewHolder;
import stickyheader.StickyHeadersAdapter;

public class ReceiptAdapter extends BaseListAdapter<TransactionItem, TransactionViewHolder> implements StickyHeadersAdapter<ReceiptAdapter.HeaderHolder> {

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public TextView headerText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView;
        }
    }

    /**
     * Passed to each holder when it is bound, so a change only affects rows bound afterwards.
     */
    public boolean showDetails = true;

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public ReceiptAdapter(Context context) {
        super(context);
        // With stable ids, the item's hashCode returned by getItemId identifies a row across
        // updates.
        setHasStableIds(true);
    }

    /**
     * 日付ヘッダを表示する
     */
    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // Positions past the end of the list are ignored rather than read.
        if (position >= items.size()) {
            return;
        }
        TransactionItem item = getItem(position);
        holder.headerText.setText(CalendarUtils.formatDateValue(item.date, 0));
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindItem(TransactionViewHolder holder, TransactionItem item, int position) {
        holder.bindWithDateFlag(item, showDetails);
    }

    @Override
    public TransactionViewHolder onCreateItemHolder(LayoutInflater inflater,
                                                    ViewGroup parent, int viewType) {
        return new TransactionViewHolder(inflater.inflate(R.layout.layout_receipt_entry, parent, false));
    }

    @Override
    public void onViewRecycled(TransactionViewHolder holder) {
        super.onViewRecycled(holder);
        holder.clearViews();
    }

    /**
     * 日付ごとのヘッダIDを返す
     */
    @Override
    public long getHeaderId(int i) {
        if (i >= items.size())
            return 0;
        TransactionItem item = getItem(i);
        // Items on the same calendar day share a day number, so the header id changes only at a
        // day boundary.
        long day = CalendarUtils.dateToDayNumber(item.date);
        return day;
    }

    /**
     * 日付ヘッダを生成する
     */
    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(inflater.inflate(R.layout.layout_receipt_header, parent, false));
    }

    /**
     * 同じ日付の項目の先頭にスクロールする
     */
    public void scrollToDate(Calendar cal, LinearLayoutManager layoutManager) {

        TransactionItem key = new TransactionItem(null, cal.getTime(), null);
        // binarySearch needs items sorted in TransactionItem's natural order. A miss returns minus
        // the insertion point minus one, and ~ turns it back into the insertion point. Example: -4
        // becomes 3.
        int position = Collections.binarySearch(items, key);
        if (position < 0) {
            position = ~position;
        }
        // A date past the last item is clamped to the last item.
        if (position >= getItemCount()) {
            position = getItemCount() - 1;
        }

        // Steps back while the previous item has the same date, so the view lands on the first
        // item of that day rather than wherever the search landed.
        while (position > 0 && CalendarUtils.isSameDate(getItem(position).date, getItem(position - 1).date)) {
            position--;
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
