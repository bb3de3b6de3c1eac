/*
 * Opens a date picker for the schedule's start date when the start-date field is tapped. The
 * picker starts at the current base_time. The chosen date goes to a StartDateSetListener, which
 * gets this listener back so it can reach the shared schedule and fields.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import com.melrero.dr.wallet.api.model.PeriodicSchedule;

public class StartDateClickListener implements View.OnClickListener {

    public final PeriodicFormInitializer initializer;
    public final PeriodicSchedule schedule;
    public final EditText startDateText;
    public final EditText periodCountText;

    public StartDateClickListener(PeriodicFormInitializer initializer, PeriodicSchedule schedule, EditText startDateText, EditText periodCountText) {
        this.initializer = initializer;
        this.schedule = schedule;
        this.startDateText = startDateText;
        this.periodCountText = periodCountText;
    }

    @Override
    public void onClick(View view) {
        PeriodicDates.showDatePicker(initializer.owner, schedule.receipt.base_time, new StartDateSetListener(this));
    }
}
