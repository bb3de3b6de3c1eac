/*
 * Static helpers behind the periodic-input form: one opens the form dialog, one shows a date
 * picker, and two keep the end date and the period count consistent with each other.
 * updateTillDate derives the end date from a count and interval. showPeriodCountText goes the
 * other way and derives the count from the two dates and the interval.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.Dialogs;

import java.util.Calendar;
import java.util.Date;

/**
 * Date controlling utility for period input dialog
 */
public class PeriodicDates {

    /**
     * 終了日を適用する
     */
    public static void applyPeriod(PeriodicSchedule schedule, TextView tillDateText, int count, int interval) {
        //終了日更新
        updateTillDate(schedule, tillDateText, count, interval);
    }

    /**
     * 周回数情報を表示する
     */
    public static void showPeriodCount(EditText periodCountText, Date baseTime, Date tilWhen, int interval) {
        //周回数表示
        showPeriodCountText(periodCountText, baseTime, tilWhen, interval);
    }

    /**
     * 定期入力フォームダイアログの表示
     */
    public static void showInputDialog(FragmentActivity owner) {
        Dialogs.showViewDialog(owner, R.layout.dialog_periodic, new PeriodicFormInitializer(owner));
    }

    //指定日を初期値として日付入力ピッカーを表示
    public static void showDatePicker(FragmentActivity owner, Date current, DatePickerDialog.OnDateSetListener setListener) {
        // Calendar.MONTH is zero-based, as is DatePickerDialog's month argument, so it is passed
        // unchanged.
        final Calendar c = CalendarUtils.toCalendar(current);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                owner,
                R.style.MaterialPickerTheme,
                setListener,
                year, month, day);
        datePickerDialog.show();
    }

    /**
     * 繰り返し払いによって期間は変化
     */
    public static void updateTillDate(PeriodicSchedule schedule, TextView tillDateText, int count, int interval) {
        //繰り返し払いの指定があれば終了日を自動決定する
        Calendar t = CalendarUtils.toCalendar(schedule.receipt.base_time);
        // A count of n spans n - 1 steps, so count 1 leaves the end on the start date. Base 31
        // Jan, count 2, interval 1 gives 28 or 29 Feb, because Calendar.add clamps the day to the
        // month's length.
        t.add(Calendar.MONTH, (count - 1) * interval);
        tillDateText.setText(CalendarUtils.formatDate(t, 0));
        schedule.receipt.till_when = t.getTime();
    }

    public static void showPeriodCountText(EditText periodCountText, Date startDate, Date endDate, int paymentInterval) {
        Calendar start = CalendarUtils.toCalendar(startDate);
        Calendar end = CalendarUtils.toCalendar(endDate);
        int monthPeriod = CalendarUtils.monthIndex(end) - CalendarUtils.monthIndex(start);
        // If the end's day of month is before the start's, the last month is incomplete and is not
        // counted.
        int correction = (end.get(Calendar.DATE) >= start.get(Calendar.DATE)) ? 0 : -1;
        // Example, if monthIndex numbers months consecutively: start 15 Jan, end 10 Apr, interval
        // 1 gives (3 - 1) / 1 + 1 = 3. Integer division truncates toward zero, and a zero interval
        // throws ArithmeticException.
        int count = (monthPeriod + correction) / paymentInterval + 1;
        periodCountText.setText("" + count);
    }
}
