/*
 * Shows one account transfer as a summary row. loadData looks the TransferOverview up by the
 * ReceiptTransfer's sourceId, and bindData fills the base holder's shared views with the
 * transfer's note, its two accounts, its amount and a transfer glyph, then makes the row visible.
 */
package ui.holder;

import android.text.style.ForegroundColorSpan;
import android.view.View;

import app.receipt.ReceiptTransfer;
import app.receipt.TransferOverview;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.SpanBuilder;
import com.melrero.dr.wallet.util.StringUtil;

/**
 * Summary row of an account transfer, in the same row layout as SummaryViewHolder's receipts.
 */
public class ReceiptRowHolder extends BaseSummaryViewHolder<TransferOverview> {

	public ReceiptRowHolder(View itemView, boolean showsDate) {
		super(itemView, showsDate);
	}

	public ReceiptRowHolder(View itemView, boolean showsDate, boolean hidesOnBind) {
		super(itemView, showsDate, hidesOnBind);
	}

	@Override
	public TransferOverview loadData(ReceiptTransfer receiptTransfer) {
		return TransferOverview.load(receiptTransfer.sourceId);
	}

	@Override
	public void bindData(TransferOverview transfer) {
		// A transfer that can no longer be loaded leaves the row hidden.
		if (transfer == null) {
			return;
		}
		SpanBuilder spanBuilder = new SpanBuilder();
		// When showsDate is set, the date goes first in gray with two spaces after it; the span is
		// closed before the note is appended, so only the date is tinted.
		if (showsDate) {
			spanBuilder.openSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_gray_text)));
			spanBuilder.appendText(CalendarUtils.formatDateValue(transfer.transactedAt, 13) + "  ");
			spanBuilder.closeSpan();
		}
		// A missing note becomes an empty string, so the row shows the date alone rather than
		// failing.
		spanBuilder.appendText(transfer.note == null ? "" : transfer.note);
		shopText.setText(spanBuilder.build());
		subtitleText.setText(transfer.fromAccount.getName() + " → " + transfer.toAccount.getName());
		// Cleared explicitly, because the view keeps any text an earlier bind of this holder set.
		accountText.setText("");
		amountText.setText(StringUtil.formatYen(transfer.amount));
		amountText.setTextColor(context.getResources().getColor(R.color.blue_gray_text));
		// INVISIBLE rather than GONE keeps the count's space, so the row's layout does not shift.
		countText.setVisibility(View.INVISIBLE);
		titleText.setText(IconGlyphs.transferIcon);
		titleText.setBackgroundColor(context.getResources().getColor(R.color.blue_gray));
		itemView.setVisibility(View.VISIBLE);
	}
}
