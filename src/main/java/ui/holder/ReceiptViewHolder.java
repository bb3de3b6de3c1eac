/*
 * Shows one receipt as a header (account, shop, total, note and colour bar) above one child row
 * per transaction. loadData looks up the receipt by the list item's sourceId. bindData fills the
 * child rows, reusing existing ones by index and trimming any extras, then makes the row visible
 * again after ClickableViewHolder.bind hid it. Taps go three ways: a child row goes to
 * onTransactionClick, the arrow opens the edit screen, and the whole row goes to onReceiptClick.
 */
package ui.holder;

import de.greenrobot.event.EventBus;
import callback.CategoryPickCallback;
import app.dialog.CategoryPickerDialog;
import events.TransactionUpdatedEvent;
import listener.RowActionListener;
import app.receipt.ReceiptListItem;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.CategorizeUnknownActivity;
import com.melrero.dr.wallet.ui.activity.TransactionEditActivity;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.StringUtil;

import java.util.List;

public class ReceiptViewHolder extends ClickableViewHolder<ReceiptListItem, Receipt> {
	public LayoutInflater inflater = LayoutInflater.from(getContext());
	public TextView accountLabel;
	public ViewGroup container;
	public TextView amountLabel;
	public View detailButton;
	public TextView shopLabel;
	public View categoryBar;
	public TextView noteLabel;
	public View rootView;
	
	public ReceiptViewHolder(View itemView, RowActionListener listener) {
		super(itemView, listener);
		rootView = itemView;
		container = (ViewGroup)itemView.findViewById(R.id.transaction_container);
		accountLabel = (TextView)itemView.findViewById(R.id.account_name);
		shopLabel = (TextView)itemView.findViewById(R.id.shop_name);
		amountLabel = (TextView)itemView.findViewById(R.id.amount);
		detailButton = itemView.findViewById(R.id.arrow);
		categoryBar = itemView.findViewById(R.id.category_bar);
		noteLabel = (TextView)itemView.findViewById(R.id.note);
	}
	
	@Override
	public ViewGroup getContainer() { return container; }
	@Override
	public Receipt loadData(ReceiptListItem item) {
		// The receipt must exist. For bindData it must also hold at least one transaction, since
		// its first transaction is read without checks.
		Receipt receipt = Receipt.find(item.sourceId);
		List<Transaction> transactions = receipt.getTransactions();
		// The getter results are thrown away; the calls run only for their effect before bindData,
		// which asks for the same data again.
		for (Transaction t : transactions) {
			t.getCategory();
			t.getAccount();
			t.getShop();
		}
		return receipt;
	}
	
	@Override
	public void bindData(final Receipt receipt) {
		final List<Transaction> transactions = receipt.getTransactions();
		int sum = 0;
		for (int idx = 0; idx < transactions.size(); ++idx) {
			final Transaction transaction = transactions.get(idx);
			// Excluded transactions still get a row but add nothing to the total. For example,
			// amounts of 500, 300 (excluded) and 200 give a header total of 700.
			sum += transaction.isExcludedFromSummary() ? 0 : transaction.getAmount();
			
			// Child rows are reused by index. Rows beyond the current transaction count are
			// removed after the loop.
			final View view = getOrCreateChild(container, inflater, idx);
			
			final String name = transaction.getName();
			((TextView)view.findViewById(R.id.name)).setText(name != null && !name.equals("") ? name : "---");
			((TextView)view.findViewById(R.id.amount)).setText(StringUtil.formatYen(transaction.getAmount()));
			final Category category = transaction.getCategory();
			// An item whose category is not here (a synced receipt's item of a category deleted
			// since): shown as 未分類, a tap opens the screen that picks its category.
			if (category == null) {
				((TextView)view.findViewById(R.id.category_name)).setText("未分類");
				View.OnClickListener categorize = v -> getContext().startActivity(new Intent(getContext(),
						CategorizeUnknownActivity.class).putExtra("transaction_id", transaction.getId()));
				view.setOnClickListener(categorize);
				view.findViewById(R.id.category_icon).setOnClickListener(categorize);
				continue;
			}
			((TextView)view.findViewById(R.id.category_name)).setText(category.getName());
			
			final TextView categoryIcon = (TextView)view.findViewById(R.id.category_icon);
			IconGlyphs.setFontelloText(categoryIcon, category.getIconCode());
			categoryIcon.setBackgroundColor(category.getColor());
			categoryIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CategoryPickerDialog.show(getContext(), category.isExpense(), new CategoryPickCallback() {
						@Override
						public void onCategoryPicked(Category category, boolean pickedExpense) {
							// The new category is saved straight to the database. This row is not
							// redrawn here; the posted event is what tells other code to refresh.
							transaction.setCategoryId(category.getId());
							transaction.save();
							EventBus.getDefault().post(new TransactionUpdatedEvent(transaction));
						}
					});
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ReceiptViewHolder.this.onTransactionClick(view, transaction);
				}
			});
			
			// Alpha is set in both cases because the child view may be reused from an earlier
			// binding.
			if (transaction.isExcludedFromSummary()) {
				view.setAlpha(0.3f);
			} else {
				view.setAlpha(1);
			}
		}
		// Trims rows left over from a longer receipt. With 5 children and 3 transactions,
		// removeViews(3, 2) drops the last two.
		if (container.getChildCount() > transactions.size()) {
			container.removeViews(transactions.size(), container.getChildCount() - transactions.size());
		}
		// The account, shop and bar colour come from the first transaction only; an expense
		// category gives the expense bar colour.
		final Account account = transactions.get(0).getAccount();
		accountLabel.setText(account != null ? account.getName() : "");
		final Shop shop = transactions.get(0).getShop();
		shopLabel.setText(shop != null ? shop.getName() : "---");
		categoryBar.setBackgroundResource(Category.isExpense(transactions.get(0).getCategoryId()) ? R.color.expense_bar_color : R.color.income_bar_color);
		
		amountLabel.setText(StringUtil.formatYen(sum));
		
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getContext() must be an Activity, because it is cast in order to start the edit
				// screen for a result with request code 0.
				Intent intent = new Intent(getContext(), TransactionEditActivity.class);
				intent.putExtra("receipt_id", receipt.getId());
				((Activity)getContext()).startActivityForResult(intent, 0);
			}
		});
		
		if (TextUtils.isEmpty(receipt.getNote())) {
			noteLabel.setVisibility(View.GONE);
		} else {
			noteLabel.setText(receipt.getNote());
			noteLabel.setVisibility(View.VISIBLE);
		}
		
		rootView.setVisibility(View.VISIBLE);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onReceiptClick(getRootView(ReceiptViewHolder.this), receipt);
			}
		});
	}
	
	/**
	 * Returns child idx, inflating and appending a new row when the container has too few
	 * children. An appended row lands at idx only when idx equals the child count, which holds
	 * because bindData asks for 0, 1, 2 and so on in order.
	 */
	public static View getOrCreateChild(ViewGroup container, LayoutInflater inflater, int idx) {
		if (container.getChildCount() > idx) {
			return container.getChildAt(idx);
		}
		View view = inflater.inflate(R.layout.row_transaction_in_receipt, container, false);
		container.addView(view);
		return view;
	}
	
	public static View getRootView(ReceiptViewHolder holder) {
		return holder.rootView;
	}
}
