/*
 * Binds a week's DateRange to the row view, which is itself the CalendarRow, and passes date
 * selection straight through to it.
 */
package ui.holder;

import android.view.View;

import com.melrero.dr.wallet.ui.view.CalendarRow;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Calendar;

/**
 * One week row of the month grid (CalendarAdapter); the row view draws the days of dateRange.
 */
public class DayViewHolder extends BindableViewHolder<DateRange> {
    public DateRange dateRange;
    public CalendarRow row;

    public DayViewHolder(View itemView) {
        super(itemView);
        // The item view must be a CalendarRow, or this cast throws.
        row = (CalendarRow) itemView;
    }

    @Override
    public void bind(DateRange value) {
        dateRange = value;
        row.setRange(value);
    }

    public void setSelectedDate(Calendar date, boolean invalidate) {
        row.setSelectedDate(date, invalidate);
    }
}
