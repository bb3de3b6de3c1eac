/*
 * Stores the interval picked from the unit list as position + 1 months, recomputes the period
 * count with it and shows the chosen label.
 */
package app.dialog;

import android.content.DialogInterface;

public class UnitSelectListener implements DialogInterface.OnClickListener{

    public final UnitClickListener clickListener;
    public final String[] units;

    public UnitSelectListener(UnitClickListener clickListener, String[] units) {
        this.clickListener = clickListener;
        this.units = units;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The interval is set before showPeriodCount reads it. The end date is left as is, so the
        // count changes rather than the end.
        clickListener.schedule.interval = (i + 1);
        PeriodicDates.showPeriodCount(clickListener.periodCountText,
                clickListener.schedule.receipt.base_time,
                clickListener.schedule.receipt.till_when,
                clickListener.schedule.interval);
        // Labels after the first get に appended, so position 1 shows 2月毎に while position 0 stays
        // 毎月.
        clickListener.paymentIntervalText.setText(units[i] + (i==0 ?"":"に"));
    }
}
