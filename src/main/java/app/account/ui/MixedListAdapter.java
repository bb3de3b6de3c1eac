/*
 * Lists receipt entries and account transfers together on top of BaseListAdapter, choosing the
 * holder type from each item's class. onCreateItemHolder builds the holder, gives it the current
 * selection handler provider and stretches it to the screen width. onBindItem casts the item to
 * match the holder and registers a callback that removes the entry from the list once it is
 * selected.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import javax.inject.Provider;
import app.receipt.ItemBase;
import app.receipt.ReceiptEntry;
import app.receipt.TransferEntry;
import ui.holder.AccountTransferViewHolder;
import ui.holder.BaseItemViewHolder;
import ui.holder.ReceiptEntryViewHolder;
import listener.SelectionListener;

import com.melrero.dr.wallet.DrWalletApplication;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.TransactionSelectionHandler;

public class MixedListAdapter extends BaseListAdapter<ItemBase, BaseItemViewHolder> {
    /**
     * This is read when each holder is created, so holders made before setSelectionListener is
     * called keep whatever value it had then.
     */
    public Provider<TransactionSelectionHandler> selectionListener;

    public MixedListAdapter(Context context) {
        super(context);

        // Stable ids come from getItemId below. They let RecyclerView match rows across changes
        // such as the removal done in onBindItem.
        setHasStableIds(true);
    }

    @Override
    public void onBindItem(BaseItemViewHolder holder, ItemBase item, int position) {
        if (holder instanceof ReceiptEntryViewHolder) {
            ((ReceiptEntryViewHolder) holder).bind((ReceiptEntry) item);
        } else if (holder instanceof AccountTransferViewHolder) {
            ((AccountTransferViewHolder) holder).bind((TransferEntry) item);
        }
        // A row whose category or transfer is picked leaves the list (the handler keeps it for undo).
        holder.setItemCallback(new SelectionListener<ItemBase>() {
            @Override
            public void onSelected(ItemBase entry) {
                removeItem(entry);
            }
        });

    }

    @Override
    public BaseItemViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        BaseItemViewHolder holder;
        // View type 0 is given only to ReceiptEntry items, so the casts in onBindItem always match
        // the holder built here.
        if (viewType == 0) {
            holder = new ReceiptEntryViewHolder(inflater.inflate(R.layout.item_balance, parent, false));
        } else {
            holder = new AccountTransferViewHolder(inflater.inflate(R.layout.item_group_account_transfer, parent, false));
        }
        holder.setSelectionSupplier(selectionListener);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The width is the full display width in pixels, read from the application context rather
        // than from the parent. The height wraps the content.
        params.width = DrWalletApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(params);

        return holder;
    }

    public void setSelectionListener(Provider<TransactionSelectionHandler> selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public long getItemId(int position) {
        // The item's id, taken as an int, serves as its stable id.
        return getItem(position).id.intValue();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof ReceiptEntry ? 0 : 1;
    }
}
