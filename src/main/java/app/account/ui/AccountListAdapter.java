/*
 * Lists balance items, with each row showing an icon glyph, the amount without its sign coloured
 * by sign, the running balance and a name. Tapping a row opens the receipt preview for its source.
 * Stable ids come from getItemId. scrollToDate binary-searches the items, so it depends on them
 * being sorted in the order their comparison defines.
 */
package app.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.FontCache;
import com.melrero.dr.wallet.util.StringUtil;
import app.receipt.AccountBalanceItem;
import app.receipt.ReceiptTransfer;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {

	public List<AccountBalanceItem> items = Collections.emptyList();
	public Context context;
	public LayoutInflater inflater;

	public AccountListAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.setHasStableIds(true);
	}

	public AccountBalanceItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(AccountViewHolder holder, int position) {
		final AccountBalanceItem item = this.items.get(position);
		holder.nameText.setBackgroundColor(item.color);
		holder.nameText.setText(item.iconCode);
		// Only the text colour shows whether the amount is negative.
		holder.amountText.setText(StringUtil.formatYen(Math.abs(item.amount)));
		holder.amountText.setTextColor(this.context.getResources().getColor(
				item.amount < 0 ? R.color.triple_negative
						: R.color.triple_positive));
		holder.balanceText.setText(StringUtil.formatYen(item.balance));
		holder.subText.setText(item.name);
		// Backgrounds alternate by position parity to stripe the rows.
		holder.itemView.setBackgroundResource(position % 2 == 0 ? R.drawable.listline_even : R.drawable.listline_odd);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context,
						ReceiptPreviewActivity.class);
				i.putExtra("receipt_transfer", new ReceiptTransfer(item.sourceId, item.checked, item.date));
				context.startActivity(i);
			}
		});
	}

	@Override
	public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AccountViewHolder(this.inflater.inflate(
				R.layout.adapter_account, parent, false));
	}

	public void setItems(List<AccountBalanceItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		ReceiptTransfer r = items.get(position);
		// The same sourceId gives opposite signs depending on checked, so the two kinds of item
		// get different ids. Example: sourceId 7 gives -7 if checked and 7 otherwise.
		return r.sourceId * (r.checked ? -1 : 1);
	}

	public void scrollToDate(Calendar date, RecyclerView view) {
		// The probe carries id -1 and the target date and is compared against the list items.
		int position = Collections.binarySearch(this.items,
				new ReceiptTransfer(-1, true, date.getTime()));
		// A miss returns minus the insertion point minus one. The ~ operator recovers the
		// insertion point, and the decrement picks the row before it. Example: -4 gives insertion
		// point 3, so position 2.
		if(position<0) {
			position = ~position;
			position--;
		}
		// 同じ日になっている最初の行に移動
		while(position > 0 && CalendarUtils.isSameDate(getItem(position).date, getItem(position - 1).date)) {
			position--;
		}
		view.scrollToPosition(position);
	}

	public static class AccountViewHolder extends RecyclerView.ViewHolder {
		public TextView nameText;
		public TextView amountText;
		public TextView subText;
		public TextView balanceText;

		public AccountViewHolder(View view) {
			super(view);
			this.nameText = (TextView) view.findViewById(R.id.icon_view);
			this.subText = (TextView) view.findViewById(R.id.sub_text);
			this.amountText = (TextView) view.findViewById(R.id.amount_text);
			this.balanceText = (TextView) view.findViewById(R.id.balance_text);
			// The icon font makes iconCode render as a glyph.
			this.nameText.setTypeface(FontCache
					.getTypeface(FontCache.FontName.FONTELLO));
		}
	}
}
