/*
 * Binds point-history entries into rows that show the creation date, the label and the signed
 * amount followed by P. BaseListAdapter drives the rows, which are built in onCreateItemHolder and
 * filled in onBindItem.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.PointHistoryEntry;
import com.melrero.dr.wallet.util.CalendarUtils;

public class PointHistoryAdapter extends BaseListAdapter<PointHistoryEntry, PointHistoryAdapter.PointHistoryViewHolder> {
    public PointHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(PointHistoryViewHolder holder, PointHistoryEntry item, int position) {
        holder.dateText.setText(CalendarUtils.formatDateValue(item.created_at, 0));
        holder.labelText.setText(item.label);
        holder.amountText.setText(item.amount + "P");
        // Negative amounts use text_expense, and zero or positive amounts use text_charge. For
        // example, -50 shows as -50P in the expense color, while 0 shows as 0P in the charge
        // color.
        holder.amountText.setTextColor(context.getResources().getColor(item.amount < 0 ? R.color.text_expense : R.color.text_charge));
    }

    @Override
    public PointHistoryViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new PointHistoryViewHolder(inflater.inflate(R.layout.item_point_history, parent, false));
    }

    /**
     * Holds the three text views, looked up once for each inflated item_point_history row.
     */
    public static class PointHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView labelText;
        public TextView amountText;

        public PointHistoryViewHolder(View view) {
            super(view);

            dateText = (TextView) view.findViewById(R.id.date_text);
            labelText = (TextView) view.findViewById(R.id.label_text);
            amountText = (TextView) view.findViewById(R.id.amount_text);
        }
    }
}
