/*
 * Binds a ReceiptOverview, looked up by the transfer's sourceId, into the summary row. The row
 * shows a shop line with an optional date prefix, the account, a title, the total in the expense
 * or income colour, and the category icon. If no overview is found, clearViews fills the row with
 * an empty-state message instead.
 */
package ui.holder;

import app.receipt.ReceiptOverview;
import app.receipt.ReceiptTransfer;

import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.SpanBuilder;
import com.melrero.dr.wallet.util.StringUtil;

public class SummaryViewHolder extends BaseSummaryViewHolder<ReceiptOverview> {
	
	public SummaryViewHolder(View itemView, boolean showsDate, boolean hidesOnBind) {
		super(itemView, showsDate, hidesOnBind);
	}
	
	private void clearViews() {
		titleText.setBackgroundColor(context.getResources().getColor(R.color.blue_gray));
		titleText.setText("");
		amountText.setText("");
		subtitleText.setText("レシートがありません");
		countText.setText("");
		shopText.setText("");
		accountText.setText("");
	}
	
	@Override
	public ReceiptOverview loadData(ReceiptTransfer receiptTransfer) {
		return ReceiptOverview.findById(receiptTransfer.sourceId);
	}
	
	@Override
	public void bindData(ReceiptOverview receiptOverview) {
		// This path returns before the final setVisibility call, so a row hidden by
		// BaseSummaryViewHolder.bind stays hidden.
		if (receiptOverview == null) {
			clearViews();
			return;
		}
		
		SpanBuilder spanBuilder = new SpanBuilder();
		if (showsDate) {
			spanBuilder.openSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_gray_text)));
			spanBuilder.appendText(CalendarUtils.formatDateValue(receiptOverview.transactedAt, 13) + "  ");
			spanBuilder.closeSpan();
		}
		spanBuilder.appendText(receiptOverview.shop == null ? "" : receiptOverview.shop.getName());
		shopText.setText(spanBuilder.build());
		accountText.setText(receiptOverview.account != null ? receiptOverview.account.getName() : "");
		
		// The receipt's own name takes priority. category must be non-null here, because its name,
		// colour and icon are read without checks.
		if (receiptOverview.receiptName == null) {
			subtitleText.setText(receiptOverview.category.getName());
		} else {
			subtitleText.setText(receiptOverview.receiptName);
		}
		amountText.setText(StringUtil.formatYen(receiptOverview.total));
		if (receiptOverview.category.isExpense()) {
			amountText.setTextColor(context.getResources().getColor(R.color.expense_color));
		} else {
			amountText.setTextColor(context.getResources().getColor(R.color.income_color));
		}
		// The count view is shown only for receipts with two or more items. A single item makes it
		// invisible, but it keeps its space.
		if (receiptOverview.itemCount > 1) {
			countText.setVisibility(View.VISIBLE);
		} else {
			countText.setVisibility(View.INVISIBLE);
		}
		
		titleText.setText(receiptOverview.category.getIconCode());
		titleText.setBackgroundColor(receiptOverview.category.getColor());
		itemView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Leaves hidesOnBind at its default of true.
	 */
	public SummaryViewHolder(View itemView, boolean showsDate) {
		super(itemView, showsDate);
	}
}
