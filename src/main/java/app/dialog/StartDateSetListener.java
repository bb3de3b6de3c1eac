/*
 * Receives the date picked for the start date and stores it on the shared schedule. It then shows
 * the date in the start-date field and recomputes the period count from the new start, the end
 * date and the interval.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Calendar;

public class StartDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final StartDateClickListener clickListener;

    public StartDateSetListener(StartDateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        final Calendar value = CalendarUtils.createDate(year, month, day);
        //開始日反映
        clickListener.schedule.receipt.base_time = value.getTime();
        clickListener.startDateText.setText(CalendarUtils.formatDate(value, 0));
        PeriodicDates.showPeriodCount(
                clickListener.periodCountText,
                clickListener.schedule.receipt.base_time,
                clickListener.schedule.receipt.till_when,
                clickListener.schedule.interval
        );
    }
}
