/*
 * Fills in the periodic-input form once its dialog is ready. It creates one new PeriodicSchedule,
 * shows its dates, interval label and count, and gives every field a listener that shares that
 * schedule. Each picker result changes the schedule and refreshes the dependent fields. The start
 * button checks the chosen range; if the range passes, it closes the dialog and starts
 * InputActivity with the schedule as an extra.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 定期入力フォームダイアログ
 */
public class PeriodicFormInitializer implements Dialogs.DialogCallback {

    /**
     * Activity used as the context for the pickers and list dialogs, and to start InputActivity.
     */
    public final FragmentActivity owner;

    public PeriodicFormInitializer(FragmentActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDialogReady(final View inputForm, final AlertDialog periodicFormDialog) {
        final EditText startDateText = inputForm.findViewById(R.id.editStartDate);
        final EditText tillDateText = inputForm.findViewById(R.id.editEndDate);
        final EditText periodCountText = inputForm.findViewById(R.id.editPeriodCount);
        final EditText paymentIntervalText = inputForm.findViewById(R.id.editPaymentInterval);

        //スケジュールオブジェクトの新規作成・日付情報のテキスト反映
        final PeriodicSchedule schedule = new PeriodicSchedule();
        startDateText.setText(CalendarUtils.formatDateValue(schedule.receipt.base_time, 0));
        tillDateText.setText(CalendarUtils.formatDateValue(schedule.receipt.till_when, 0));
        // The label is fixed text, not derived from schedule.interval; UnitSelectListener rewrites
        // it once a unit is chosen.
        paymentIntervalText.setText("毎月");
        // The count is computed here from the schedule's initial dates, so the field is filled
        // before any edit.
        PeriodicDates.showPeriodCount(periodCountText, schedule.receipt.base_time, schedule.receipt.till_when, schedule.interval);

        //開始日クリック
        startDateText.setOnClickListener(new StartDateClickListener(this, schedule, startDateText, periodCountText));


        //終了日クリック
        tillDateText.setOnClickListener(new EndDateClickListener(this, schedule, tillDateText, periodCountText));


        //繰り返し周回数クリック
        periodCountText.setOnClickListener(new IntervalClickListener(this, schedule, tillDateText, periodCountText));

        //周期単位クリック
        paymentIntervalText.setOnClickListener(new UnitClickListener(this, schedule, periodCountText, paymentIntervalText));

        //開始ボタン
        inputForm.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date start = schedule.receipt.base_time;
                Date end = schedule.receipt.till_when;

                // Rejects a start after the end; equal instants pass here and are caught by the
                // same-date check that follows.
                if (start.after(end)) {
                    ToastHelper.showToast("開始日より終了日のほうが後です");
                    return;
                }

                //同日はさすがによくない
                if (CalendarUtils.isSameUpToDate(start, end, 2)) {
                    ToastHelper.showToast("開始日と終了日が同じです");
                    return;
                }

                //3年後よりも未来は許さない
                Calendar maxDatePeriod = Calendar.getInstance();
                maxDatePeriod.add(Calendar.YEAR, 3);
                if (end.after(maxDatePeriod.getTime())) {
                    ToastHelper.showToast("3年後より先の定期入力は作成できません");
                    return;
                }

                // The dialog is dismissed only after every check passes, so a failed check leaves
                // the form open for correction.
                periodicFormDialog.dismiss();

                Intent startCreate = new Intent(owner, InputActivity.class);
                // The schedule travels as an Intent extra, so PeriodicSchedule must be
                // Serializable or Parcelable for this putExtra call to compile.
                startCreate.putExtra("periodic_schedule", schedule);
                owner.startActivity(startCreate);
            }
        });
    }
}
