/*
 * Handles taps on the interval field by listing twelve month steps: 毎月 for one month and (n)月毎 for
 * 2 to 12. The picked position goes to UnitSelectListener along with the same labels, so the
 * chosen text can be shown.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.util.Dialogs;

public class UnitClickListener implements View.OnClickListener {

    public final PeriodicFormInitializer initializer;
    public final PeriodicSchedule schedule;
    public final EditText periodCountText;
    public final EditText paymentIntervalText;

    public UnitClickListener(PeriodicFormInitializer initializer, PeriodicSchedule schedule, EditText periodCountText, EditText paymentIntervalText) {
        this.initializer = initializer;
        this.schedule = schedule;
        this.periodCountText = periodCountText;
        this.paymentIntervalText = paymentIntervalText;
    }

    @Override
    public void onClick(View view) {
        final String[] units = new String[12];
        // Position i stands for an interval of i + 1 months: position 0 is labelled 毎月 and
        // position 2 becomes 3月毎.
        for (int i = 0; i < 12; i++) {
            if (i == 0) {
                units[i] = "毎月";
            } else {
                units[i] = (i + 1) + "月毎";
            }
        }
        // Cancel has no listener, so the interval stays as it was.
        Dialogs.createBuilder(initializer.owner)
                .setItems(units, new UnitSelectListener(this, units))
                .setNegativeButton("キャンセル", null)
                .show();
    }
}
