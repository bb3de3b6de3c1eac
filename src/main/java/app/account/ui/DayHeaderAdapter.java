/*
 * Provides sticky day headers for a list backed by an AccountListAdapter, reading each row's date
 * from that adapter. getHeaderId turns the date into a day number, so neighbouring rows from the
 * same day fall under one header. The header shows that date formatted with style 0 and is
 * inflated with the wrapped adapter's inflater.
 */
package app.account.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.CalendarUtils;

import stickyheader.StickyHeadersAdapter;

/**
 * Groups account rows under one sticky header per calendar day.
 */
public class DayHeaderAdapter implements
		StickyHeadersAdapter<DayHeaderAdapter.HeaderViewHolder> {

	/**
	 * The source of both the row dates and the inflater, so it must be the adapter whose rows the
	 * list shows.
	 */
	public AccountListAdapter adapter;

	public DayHeaderAdapter(AccountListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows sharing a day number share a header, so items must be grouped by date.
		return CalendarUtils.dateToDayNumber(adapter.getItem(position).date);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
		// The header uses the date of the row at this position, which is the same day for every
		// row in its group.
		holder.headerText.setText(CalendarUtils.formatDateValue(adapter.getItem(position).date, 0));
	}

	@Override
	public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new HeaderViewHolder(this.adapter.inflater.inflate(R.layout.sticky_header_account, parent, false));
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView headerText;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			// The header layout's root view must itself be a TextView.
			this.headerText = (TextView) itemView;
		}
	}

}
