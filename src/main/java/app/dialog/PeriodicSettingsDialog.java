/*
 * Shows a dialog with three radio groups for search settings: base time, sort order and grouping.
 * The current settings pre-check buttons by child position. On OK, the checked positions are read
 * back, order and group are written to PrefStore, and a new PeriodicSettings is passed to the
 * listener. loadSaved rebuilds settings from the same stored values.
 */
package app.dialog;

import listener.DateSetListener;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.PrefStore;

import com.afollestad.materialdialogs.MaterialDialog;

public class PeriodicSettingsDialog {

    public static void showSettingsDialog(Context context, PeriodicSettings settings, DateSetListener<PeriodicSettings> dateSetListener) {
        View dialogView = View.inflate(context, R.layout.dialog_periodic_search_setting, null);

        RadioGroup baseTime = dialogView.findViewById(R.id.radioGroupTime);
        RadioGroup order = dialogView.findViewById(R.id.radioGroupOrder);
        RadioGroup group = dialogView.findViewById(R.id.radioGroupGroup);

        ((RadioButton)baseTime.getChildAt(settings.expense ? 0 : 1)).setChecked(true);
        ((RadioButton) order.getChildAt(settings.sortBy.ordinal())).setChecked(true);
        ((RadioButton) group.getChildAt(settings.interval)).setChecked(true);

        new MaterialDialog.Builder(context)
                .customView(dialogView, true)
                .positiveText("OK")
                .negativeText("キャンセル")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        //設定反映
                        PeriodicSettings.SortOrder sort = PeriodicSettings.SortOrder.DATE;
                        // The sort value is the checked child's position, so the buttons must be
                        // in SortOrder's order: DATE, AMOUNT, AMOUNT_DESC.
                        for (int i = 0; i < order.getChildCount(); i++) {
                            View o = order.getChildAt(i);
                            if (o.getId() == order.getCheckedRadioButtonId()) {
                                sort = PeriodicSettings.SortOrder.values()[i];
                            }
                        }

                        // Falls back to 2 if no grouping button is checked; otherwise the checked
                        // child's position is used.
                        int groupSize = 2;
                        for (int i = 0; i < group.getChildCount(); i++) {
                            View o = group.getChildAt(i);
                            if (o.getId() == group.getCheckedRadioButtonId()) {
                                groupSize = i;
                            }
                        }
                        // Order and group are saved, and loadSaved reads them back; the expense
                        // flag is not saved, so loadSaved always returns true.
                        PrefStore.searchOrder.put(sort.ordinal());
                        PrefStore.searchGroup.put(groupSize);
                        // expense is true only when the checked base-time button is radioDesc.
                        dateSetListener.set(new PeriodicSettings(
                                groupSize,
                                sort,
                                baseTime.getCheckedRadioButtonId() == R.id.radioDesc
                        ));
                    }
                })
                .show();
    }


    /**
     * Holder for the chosen settings; interval is a radio-button position in the grouping group,
     * not a month count.
     */
    public static class PeriodicSettings {
        public int interval;
        public SortOrder sortBy;
        public boolean expense;

        public enum SortOrder {
            DATE,
            AMOUNT,
            AMOUNT_DESC,
            ;
        }

        public PeriodicSettings(int interval, SortOrder sortBy, boolean expense) {
            this.interval = interval;
            this.sortBy = sortBy;
            this.expense = expense;
        }

        public static PeriodicSettings loadSaved() {
            int group = PrefStore.searchGroup.get();
            // The stored value indexes SortOrder.values() directly, so a stored number outside 0
            // to 2 throws ArrayIndexOutOfBoundsException.
            int orderInt = PrefStore.searchOrder.get();
            return new PeriodicSettings(
                    group,
                    SortOrder.values()[orderInt],
                    true
            );
        }
    }

}
