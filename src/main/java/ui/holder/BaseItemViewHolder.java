/*
 * Holds the row's context and two hooks that are set after construction: the selection callback
 * and a provider of the screen's selection handler.
 */
package ui.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Provider;
import app.receipt.ItemBase;
import com.melrero.dr.wallet.util.TransactionSelectionHandler;
import listener.SelectionListener;

/**
 * Row of a pending-item list: it reports its selection to the adapter and reaches the screen's
 * selection handler.
 */
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {
    public final Context context;
    /**
     * Null until setItemCallback runs; loadItem in ActionViewHolder skips the call while it is
     * null.
     */
    public SelectionListener<ItemBase> itemCallback;
    /**
     * A Provider, so the handler is fetched when a row action runs; it must be set before then.
     */
    public Provider<TransactionSelectionHandler> handlerRef;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public void setItemCallback(SelectionListener<ItemBase> itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setSelectionSupplier(Provider<TransactionSelectionHandler> handlerRef) {
        this.handlerRef = handlerRef;
    }
}
