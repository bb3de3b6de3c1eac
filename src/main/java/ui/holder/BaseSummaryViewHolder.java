/*
 * Base class for summary rows over a ReceiptTransfer. It finds the shared title, subtitle, count,
 * amount, shop and account views, and it keeps the date and hide-on-bind flags that subclasses
 * read. When hidesOnBind is set, bind hides the row before the inherited binding runs, so the
 * subclass's bindData has to make the row visible again.
 */
package ui.holder;

import app.receipt.ReceiptTransfer;

import android.view.View;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.FontCache;

public abstract class BaseSummaryViewHolder<T> extends ItemViewHolder<ReceiptTransfer, T> {
	
	public TextView titleText;
	public TextView subtitleText;
	public TextView countText;
	public TextView amountText;
	public TextView shopText;
	public TextView accountText;
	public boolean showsDate;
	public boolean hidesOnBind;
	
	public BaseSummaryViewHolder(View itemView, boolean showsDate) {
		// The two-argument form hides the row on bind by default.
		this(itemView, showsDate, true);
	}
	public BaseSummaryViewHolder(View itemView, boolean showsDate, boolean hidesOnBind) {
		super(itemView);
		titleText = (TextView) itemView.findViewById(R.id.title_icon);
		subtitleText = (TextView) itemView.findViewById(R.id.title_name);
		accountText = (TextView) itemView.findViewById(R.id.account_name);
		shopText = (TextView) itemView.findViewById(R.id.shop_name);
		countText = (TextView) itemView.findViewById(R.id.count);
		amountText = (TextView) itemView.findViewById(R.id.amount);
		
		this.showsDate = showsDate;
		titleText.setTypeface(FontCache.getTypeface(FontCache.FontName.FONTELLO));
		this.hidesOnBind = hidesOnBind;
	}
	
	@Override
	public void bind(ReceiptTransfer obj) {
		if (hidesOnBind) {
			itemView.setVisibility(View.INVISIBLE);
		}
		super.bind(obj);
	}
	
	/**
	 * Affects only rows bound after this call; text that is already bound is not redrawn.
	 */
	public void setShowsDate(boolean showsDate) {
		this.showsDate = showsDate;
	}
	
}
