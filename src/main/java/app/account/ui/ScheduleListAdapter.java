/*
 * Shows periodic schedules as rows in a RecyclerView, one row per schedule, rebuilt from the list
 * last given to setReceipts. Each bind reads the schedule's receipt and its first transaction,
 * looks up the category and account by guid through EntityRepository, and fills the text views
 * that ReceiptViewHolder found once when the row was inflated. The row's delete button hands the
 * whole schedule to the ReceiptClickListener set with setListener.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.StringUtil;
import app.db.EntityRepository;

import java.util.Collections;
import java.util.List;

/**
 * Binds each PeriodicSchedule to one row; the row shows only the first transaction of the
 * schedule.
 */
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ReceiptViewHolder> {
	
	/**
	 * Starts empty so getItemCount is 0 before setReceipts is called.
	 */
	public List<PeriodicSchedule> receipts = Collections.emptyList();
	/**
	 * Used at bind time to read the amount colors from resources.
	 */
	public Context context; 
	/**
	 * Created once in the constructor and reused for every row that onCreateViewHolder inflates.
	 */
	public LayoutInflater inflater;
	/**
	 * Null until setListener is called.
	 */
	public ReceiptClickListener listener;
	
	public ScheduleListAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getItemCount() {
		// Reads the list handed to setReceipts directly, so the count follows that list's current
		// size.
		return this.receipts.size();
	}

	@Override
	public void onBindViewHolder(ReceiptViewHolder holder, int position) {
		final PeriodicSchedule s = this.receipts.get(position);
        // The receipt supplies the shop, the account and the date range, while the first
        // transaction supplies the category, item name and amount.
        PeriodicSchedule.ScheduleReceipt receipt = s.receipt;
		// Each schedule must have at least one transaction, or get(0) throws.
		final PeriodicSchedule.ScheduleTransaction trans = s.transactions.get(0);
		// Category and account are looked up on the UI thread for every bind; either can come back
		// null.
		Category category = EntityRepository.forClass(Category.class).findByGuid(trans.category_id);
		// The account comes from the receipt's account_id, not from the transaction.
		Account account = EntityRepository.forClass(Account.class).findByGuid(receipt.account_id);
		// The label runs from base_time to till_when and is rendered with toLabel(0).
		DateRange range = new DateRange(receipt.base_time, receipt.till_when);
		
		holder.dateText.setText(range.toLabel(0));
		// When the category is null the icon keeps whatever the recycled view showed last.
		if(category!= null) {
			// The category's glyph is set as the TextView's text, and the category color fills its
			// background.
			IconGlyphs.setFontelloText(holder.iconView, category.getIconCode());
			holder.iconView.setBackgroundColor(category.getColor());
		}
		
		// Null shop names and missing accounts show as blank text rather than "null".
		holder.shopNameText.setText(receipt.shop_name==null?"":receipt.shop_name);
		holder.accountText.setText(account!=null?account.getName():"");
		// Unlike shop and account, a null item name shows a fixed placeholder text instead of
		// blank.
		holder.itemNameText.setText(trans.name==null?"品目名未設定":trans.name);
		// The amount is cut to int before formatting, so any fraction is dropped.
		holder.amountText.setText(StringUtil.formatYen(trans.amount.intValue()));
		// When the category is null the amount uses the non-expense color.
		holder.amountText.setTextColor(this.context.getResources().getColor((category!=null && category.isExpense())?R.color.triple_negative:R.color.triple_positive));
		// A new click listener is set on each bind and replaces the one from the row's earlier
		// schedule, so a recycled row always reports the schedule it now shows.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is read when clicked, so setListener must run before any row can be
				// tapped.
				listener.onDelete(s);				
			}
		});
		
	}

	@Override
	public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself, while parent
		// still supplies the layout params.
		return new ReceiptViewHolder(this.inflater.inflate(R.layout.adapter_receipt3, parent, false));
	}

	/**
	 * The list is kept as given, not copied, and every row is rebound.
	 */
	public void setReceipts(List<PeriodicSchedule> receipts) {
		this.receipts = receipts;
		this.notifyDataSetChanged();
	}
	
	public void setListener(ReceiptClickListener listener) {
		// Rows read this field at click time, so a new listener takes effect without rebinding.
		this.listener = listener;
	}

	/**
	 * Holds the row's views so each bind skips findViewById lookups.
	 */
	public static class ReceiptViewHolder extends RecyclerView.ViewHolder {
		public TextView dateText;
		public TextView iconView;
		public TextView shopNameText;
		public TextView accountText;
		public TextView itemNameText;
		public TextView amountText;
		public View deleteButton;

		public ReceiptViewHolder(View view) {
			super(view);
			// These casts expect each id in adapter_receipt3 to be a TextView, and deleteButton
			// stays a plain View because only its click is used.
			this.dateText = (TextView) view.findViewById(R.id.date_text);
			this.iconView = (TextView) view.findViewById(R.id.icon_view);
			this.shopNameText = (TextView) view.findViewById(R.id.shop_name_text);
			this.accountText = (TextView) view.findViewById(R.id.account_text);
			this.itemNameText = (TextView) view.findViewById(R.id.item_name_text);
			this.amountText = (TextView) view.findViewById(R.id.amount_text);
			this.deleteButton = view.findViewById(R.id.delete_button);
		}
	}

	/**
	 * The adapter never removes the schedule on its own; the list changes only when the caller
	 * passes a new one to setReceipts.
	 */
	public interface ReceiptClickListener {
		void onDelete(PeriodicSchedule schedule);
	}
	
}
