/*
 * Handles taps on the period-count field by offering counts 1 to 40 in a list dialog. The chosen
 * position goes to IntervalSelectListener, which derives the end date from it.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.util.Dialogs;

public class IntervalClickListener implements View.OnClickListener {

    public final PeriodicFormInitializer initializer;
    public final PeriodicSchedule schedule;
    public final EditText tillDateText;
    public final EditText periodCountText;

    public IntervalClickListener(PeriodicFormInitializer initializer, PeriodicSchedule schedule, EditText tillDateText, EditText periodCountText) {
        this.initializer = initializer;
        this.schedule = schedule;
        this.tillDateText = tillDateText;
        this.periodCountText = periodCountText;
    }

    @Override
    public void onClick(View view) {
        // Index 0 holds "1" and index 39 holds "40", so list position p means a count of p + 1.
        String[] items = new String[40];
        for (int i = 1; i <= 40; i++) {
            items[i - 1] = "" + i;
        }
        // Cancel is given a null listener, so dismissing the list leaves the schedule and fields
        // unchanged.
        Dialogs.createBuilder(initializer.owner)
                .setItems(items, new IntervalSelectListener(this))
                .setNegativeButton("キャンセル", null)
                .show();
    }
}
