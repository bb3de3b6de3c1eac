/*
 * Adapter base whose items are computed rather than stored: position n maps to DateRange.ofType(n,
 * type), and binding passes that range to the holder's bind. The item count is twice
 * DateRange.typeBound(type).
 */
package app.account.ui;

import android.content.Context;

import com.melrero.dr.wallet.util.DateRange;

import ui.holder.BindableViewHolder;

public abstract class CalendarBaseAdapter<VH extends BindableViewHolder<DateRange>> extends GenericAdapter<DateRange, VH> {
    public final int type;

    public CalendarBaseAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public DateRange getItem(int position) {
        return DateRange.ofType(position, this.type);
    }

    public void onBindItem(VH vh, DateRange dateRange, int position) {
        vh.bind(dateRange);
    }

    @Override
    public int getItemCount() {
        return DateRange.typeBound(this.type) * 2;
    }
}
