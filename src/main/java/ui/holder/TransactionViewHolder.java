/*
 * Shows one transaction as a row with a category icon, title, shop line, account and amount.
 * loadData turns a TransactionItem into a TransactionRow of ready-made texts, colours and a click
 * listener, so bindData only copies these onto the views. bindWithDateFlag sets showsDate before
 * the inherited bind, because buildRow reads that flag when it composes the shop line.
 */
package ui.holder;

import app.receipt.ReceiptTransfer;
import app.receipt.TransactionItem;

import android.content.Intent;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.FontCache;
import com.melrero.dr.wallet.util.SpanBuilder;
import com.melrero.dr.wallet.util.StringUtil;

/**
 * Shows a single transaction row.
 * <p/>
 * - kind={TRANSACTION}
 * - date={date of transaction (receipt)}
 * - id={id of transaction row}
 */
public class TransactionViewHolder extends ItemViewHolder<TransactionItem, TransactionViewHolder.TransactionRow> {
	
	public TextView iconView;
	public TextView titleView;
	public TextView accountView;
	public TextView amountView;
	public TextView shopView;
	public int defaultIconColor;
	public boolean showsDate;
	
	public TransactionViewHolder(View itemView) {
		super(itemView);
		iconView = (TextView)itemView.findViewById(R.id.title_icon);
		titleView = (TextView)itemView.findViewById(R.id.name);
		accountView = (TextView)itemView.findViewById(R.id.account_name);
		shopView = (TextView)itemView.findViewById(R.id.shop_name);
		amountView = (TextView)itemView.findViewById(R.id.amount);
		
		iconView.setTypeface(FontCache.getTypeface(FontCache.FontName.FONTELLO));
		// Read once here. clearViews and the icon animation both start from this colour.
		defaultIconColor = context.getResources().getColor(R.color.default_icon_color);
		clearViews();
	}
	
	public void bindWithDateFlag(TransactionItem obj, boolean date) {
		showsDate = date;
		super.bind(obj);
	}
	
	@Override
	public TransactionRow loadData(TransactionItem rowSource) {
		TransactionRow transactionRow;
		// Only TRANSACTION items produce a row; any other kind returns null.
		switch (rowSource.kind) {
			case TRANSACTION: {
				transactionRow = buildRow(rowSource);
				break;
			}
			
			default:
				transactionRow = null;
		}
		return transactionRow;
	}
	
	public final TransactionRow buildRow(final TransactionItem item) {
		// The transaction, its account and its category must exist, since their methods are called
		// without null checks. Only the shop may be missing.
		final Transaction transaction = Transaction.find(item.id);
		
		TransactionRow row = new TransactionRow();
		
		final Shop shop  = transaction.getShop();
		final Category category = transaction.getCategory();
		SpanBuilder spanBuilder = new SpanBuilder();
		if (showsDate) {
			spanBuilder.openSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_gray_text)));
			spanBuilder.appendText(CalendarUtils.formatDateValue(item.date, 13) + "  ");
			spanBuilder.closeSpan();
		}
		spanBuilder.appendText(shop == null ? "" : shop.getName());
		row.shopText = spanBuilder.build();
		row.accountText = transaction.getAccount().getName();
		// Uses the transaction's own name when it is non-empty; otherwise the row is titled by its
		// category.
		if (transaction.getName() != null && transaction.getName().length() > 0) {
			row.titleText = transaction.getName();
		} else {
			row.titleText = category.getName();
		}
		row.amountText = StringUtil.formatYen(transaction.getAmount());
		row.iconText = category.getIconCode();
		row.iconColor = category.getColor();
		row.amountColor = context.getResources().getColor(category.isExpense() ? R.color.expense_color : R.color.income_color);
		row.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ReceiptPreviewActivity.class);
				// The preview opens for the whole receipt that the transaction belongs to, and
				// carries the list item's date.
				intent.putExtra("receipt_transfer", new ReceiptTransfer(transaction.getReceiptId(), true, item.date));
				context.startActivity(intent);
			}
		};
		row.excluded = transaction.isExcludedFromSummary();
		
		return row;
	}
	
	@Override
	public void bindData(TransactionRow row) {
		shopView.setText(row.shopText);
		accountView.setText(row.accountText);
		titleView.setText(row.titleText);
		iconView.setText(row.iconText);
		iconView.setBackgroundColor(row.iconColor);
		amountView.setText(row.amountText);
		amountView.setTextColor(row.amountColor);
		itemView.setOnClickListener(row.clickListener);
		// The colour was just set directly; the animation then runs from defaultIconColor to that
		// same value.
		AnimationUtil.animateBackgroundColor(iconView, defaultIconColor, row.iconColor);
	}
	
	/**
	 * Resets every text to empty and the icon to the default colour. The constructor calls it so
	 * that a new row starts blank.
	 */
	public void clearViews() {
		shopView.setText("");
		accountView.setText("");
		titleView.setText("");
		iconView.setText("");
		iconView.setBackgroundColor(defaultIconColor);
		amountView.setText("");
	}
	
	/**
	 * A plain holder of display values computed by buildRow, kept separate so that bindData does
	 * no lookups.
	 */
	public static class TransactionRow {
		public CharSequence shopText;
		public CharSequence accountText;
		public CharSequence titleText;
		public CharSequence iconText;
		public CharSequence amountText;
		public int iconColor;
		public int amountColor;
		public View.OnClickListener clickListener;
		public boolean excluded;
	}
	
}
