/*
 * Turns the position picked in the count dialog into a count of position + 1, moves the end date
 * to match it and shows that count.
 */
package app.dialog;

import android.content.DialogInterface;

public class IntervalSelectListener implements DialogInterface.OnClickListener {

    public final IntervalClickListener clickListener;

    public IntervalSelectListener(IntervalClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Position 2 gives count 3; with interval 2 the end date lands 4 months after the start.
        PeriodicDates.applyPeriod(clickListener.schedule, clickListener.tillDateText, i + 1, clickListener.schedule.interval);
        clickListener.periodCountText.setText("" + (i + 1));
    }
}
