/*
 * Opens a date picker for the schedule's end date when the end-date field is tapped. The picker
 * starts at the current till_when. The chosen date goes to an EndDateSetListener, which gets this
 * listener back so it can reach the shared schedule and fields.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import com.melrero.dr.wallet.api.model.PeriodicSchedule;

public class EndDateClickListener implements View.OnClickListener {

    public final PeriodicFormInitializer initializer;
    public final PeriodicSchedule schedule;
    public final EditText tillDateText;
    public final EditText periodCountText;

    public EndDateClickListener(PeriodicFormInitializer initializer, PeriodicSchedule schedule, EditText tillDateText, EditText periodCountText) {
        this.initializer = initializer;
        this.schedule = schedule;
        this.tillDateText = tillDateText;
        this.periodCountText = periodCountText;
    }

    @Override
    public void onClick(View view) {
        PeriodicDates.showDatePicker(initializer.owner, schedule.receipt.till_when, new EndDateSetListener(this));
    }
}
