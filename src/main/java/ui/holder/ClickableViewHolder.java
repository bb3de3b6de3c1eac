package ui.holder;

import listener.RowActionListener;
import app.receipt.TransferOverview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Transaction;

/**
 * An ItemViewHolder specialized for showing an item that can be clicked
 *
 * Subclasses provide loadData() and bindData().
 * @param <T> type of data template
 * @param <U> type of loaded data
 */
public abstract class ClickableViewHolder<T, U> extends ItemViewHolder<T, U> {

	public RowActionListener listener;
	
	public ClickableViewHolder(View itemView, RowActionListener listener) {
		super(itemView);
		this.listener = listener;
	}
	
	@Override
	public void bind(T obj) {
		// Hidden until bindData shows it, so stale content from a reused view is not seen. A
		// subclass that never sets VISIBLE leaves the row hidden.
		itemView.setVisibility(View.INVISIBLE);
		super.bind(obj);
	}
	
	public ViewGroup getContainer() { return null; }
	public Context getContext() { return itemView.getContext(); }
	
	/**
	 * Looks up the transfer by id on every click rather than using the overview.
	 */
	public void onGoalClick(View rootView, TransferOverview transferOverview) {
		// A null listener makes every click handler do nothing.
		if (listener != null) {
			listener.onTransfer(rootView, AccountTransfer.find(transferOverview.transferId));
		}
	}
	
	public void onReceiptClick(View rootView, Receipt receipt) {
		if (listener != null) {
			listener.onReceipt(rootView, receipt);
		}
	}
	
	public void onTransactionClick(View rootView, Transaction transaction) {
		if (listener != null) {
			listener.onTransaction(rootView, transaction);
		}
	}
	
}
