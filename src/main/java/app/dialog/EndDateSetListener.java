/*
 * Receives the date picked for the end date and stores it on the shared schedule. It then shows
 * the date in the end-date field and recomputes the period count from the start date, the new end
 * date and the interval.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Calendar;

public class EndDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final EndDateClickListener clickListener;

    public EndDateSetListener(EndDateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar value = CalendarUtils.createDate(year, month, day);
        //終了日反映
        clickListener.schedule.receipt.till_when = value.getTime();
        clickListener.tillDateText.setText(CalendarUtils.formatDate(value, 0));
        PeriodicDates.showPeriodCount(
                clickListener.periodCountText,
                clickListener.schedule.receipt.base_time,
                clickListener.schedule.receipt.till_when,
                clickListener.schedule.interval
        );
    }
}
