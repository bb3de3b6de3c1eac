/*
 * Shows one transfer between accounts, or a deposit into a goal account, loaded as a
 * TransferOverview from the list item's sourceId. bindData sets the colour bar, route text, date,
 * amount and note. It then makes the row visible again after ClickableViewHolder.bind hid it. A
 * tap passes the transfer on through onGoalClick.
 */
package ui.holder;

import listener.RowActionListener;
import app.receipt.ReceiptListItem;
import app.receipt.TransferOverview;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.StringUtil;

public class TransferViewHolder extends ClickableViewHolder<ReceiptListItem, TransferOverview> {

	public TextView amountView;
	public TextView routeText;
	public TextView periodText;
	public View colorBar;
	public View rootView;
	public TextView noteText;
	
	public TransferViewHolder(View itemView, RowActionListener listener) {
		super(itemView, listener);
		this.rootView = itemView;
		amountView = (TextView) itemView.findViewById(R.id.amount);
		routeText = (TextView) itemView.findViewById(R.id.route);
		periodText = (TextView) itemView.findViewById(R.id.period);
		colorBar = itemView.findViewById(R.id.category_bar);
		noteText = (TextView) itemView.findViewById(R.id.note);
	}
	
	@Override
	public TransferOverview loadData(ReceiptListItem item) {
		return TransferOverview.load(item.sourceId);
	}
	
	/**
	 * Resolves a colour resource id through the item's context.
	 */
	public final int getColorValue(int colorId) {
		return getContext().getResources().getColor(colorId);
	}
	
	@Override
	public void bindData(final TransferOverview transferOverview) {
		// Goal transfers show the category title with a savings suffix and need a non-null
		// category. Other transfers show the from and to account names, and both accounts must be
		// non-null.
		if (transferOverview.toAccount.isGoalAccount()) {
			colorBar.setBackgroundColor(getColorValue(R.color.goal_color));
			routeText.setText(transferOverview.category.getTitle() + "貯金");
		} else {
			Account toAccount = transferOverview.toAccount;
			Account fromAccount = transferOverview.fromAccount;
			colorBar.setBackgroundColor(getColorValue(R.color.blue_gray));
			routeText.setText(fromAccount.getName() + " → " + toAccount.getName());
		}
		periodText.setText(CalendarUtils.formatDateValue(transferOverview.transactedAt, 0));
		amountView.setText(StringUtil.formatYen(transferOverview.amount));
		rootView.setVisibility(View.VISIBLE);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TransferViewHolder.this.onGoalClick(getRootView(TransferViewHolder.this), transferOverview);
			}
		});
		
		// The row is dimmed only when it is excluded and has no category, so an excluded goal
		// transfer with a category stays fully opaque. Alpha is reset in the other case because
		// views are reused.
		if (transferOverview.excludedFromSummary && transferOverview.category == null) {
			rootView.setAlpha(0.3f);
		} else {
			rootView.setAlpha(1);
		}
		
		if (TextUtils.isEmpty(transferOverview.note)) {
			noteText.setVisibility(View.GONE);
		} else {
			noteText.setText(transferOverview.note);
			noteText.setVisibility(View.VISIBLE);
		}
	}
	
	public static View getRootView(TransferViewHolder holder) {
		return holder.rootView;
	}
	
}
