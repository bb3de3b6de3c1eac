/*
 * Supplies sticky section headers for the receipt status list. Each position's header id is that
 * row's view type in ReceiptStatusAdapter, so rows that share a type share one header. Binding
 * turns the id into a status label, and header views are inflated with the list adapter's
 * inflater.
 */
package app.account.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import stickyheader.StickyHeadersAdapter;

import com.melrero.dr.wallet.R;

public class StickyHeaderAdapter implements StickyHeadersAdapter<StickyHeaderAdapter.HeaderViewHolder> {

    public ReceiptStatusAdapter adapter;

    public StickyHeaderAdapter(ReceiptStatusAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions past the end fall back to id 0, which binds the same label as the first status
        // group.
        if (position < adapter.getItemCount()) {
            return adapter.getItemViewType(position);
        } else {
            return 0;
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(
                adapter.inflater.inflate(R.layout.item_transaction_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Ids outside 0 to 4 match no case, so the header keeps whatever text it showed before.
        switch ((int)getHeaderId(position)) {
            case 0:
                holder.statusText.setText("送信中");
                break;
            case 1:
                holder.statusText.setText("送信失敗");
                break;
            case 2:
                holder.statusText.setText("データ化済み");
                break;
            case 3:
                holder.statusText.setText("データ化中");
                break;
            case 4:
                holder.statusText.setText("認識失敗");
                break;
        }
    }

    /**
     * Caches the label and overlay views so that binding does not search the layout again.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public View overlay;
        public HeaderViewHolder(View v) {
            super(v);

            statusText = (TextView) v.findViewById(R.id.text_view);
            overlay = v.findViewById(R.id.overlay_view);
        }
    }
}
