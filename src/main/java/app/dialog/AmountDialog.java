/*
 * Shows a calculator panel in a dialog and hands back the entered integer. The static show methods
 * build and show an AlertDialog directly and return the amount through an IntCallback. The
 * fragment route through onCreateDialog instead reports the amount by posting an AmountSetEvent on
 * the default EventBus, tagged with the "id" argument.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.greenrobot.event.EventBus;
import callback.IntCallback;
import events.AmountSetEvent;

import com.melrero.dr.wallet.ui.view.CalculatorPanel;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ToastHelper;

/**
 * 金額選択ダイアログフラグメント
 */
public class AmountDialog extends DialogFragment {


    public static void show(Context context, String title, final IntCallback callback, final Integer fromAmount) {
        showAmountDialog(context, title, callback, false, fromAmount, null);
    }

    /**
     * @param nonNegative 0以上で入力している場合のみリターンするならtrue
     */
    public static void show(Context context, String title, final IntCallback callback, boolean nonNegative, final Integer fromAmount) {
        showAmountDialog(context, title, callback, nonNegative, fromAmount, null);
    }

    /**
     * Builds the calculator and shows the dialog, then applies the optional starting values:
     * fromAmount whenever it is given, amount only when it is above zero, so 0 or a negative
     * amount leaves the panel at its default.
     */
    public static void showAmountDialog(final Context context, String title, final IntCallback callback, final boolean nonNegative, final Integer fromAmount, Integer amount) {
        final CalculatorPanel calculator = new CalculatorPanel(context);
        AlertDialog.Builder builder = Dialogs.createBuilder(context).setView(calculator);
        if (title != null) {
            builder = builder.setTitle(title);
        }
        final AlertDialog dialog = builder.show();
        if (fromAmount != null) {
            calculator.setFromAmount(fromAmount);
        }
        if (amount != null && amount > 0) {
            calculator.setAmount(amount);
        }
        calculator.setOnDoneClickListener(new CalculatorPanel.OnDoneClickListener() {
            @Override
            public void onDone(Integer amount) {
                // Done with no input keeps the dialog open silently; with nonNegative set, -5
                // shows a toast and also keeps it open; otherwise the dialog is dismissed before
                // the callback receives the value.
                if (amount == null) {
                    // 入力なしなら何もしない
                } else if (nonNegative && amount < 0) {
                    ToastHelper.showToast("0以上の値を入力してください");
                } else {
                    dialog.dismiss();
                    callback.onResult(amount);
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CalculatorPanel calculator = new CalculatorPanel(getActivity());
        calculator.setOnDoneClickListener(new CalculatorPanel.OnDoneClickListener() {
            @Override
            public void onDone(Integer amount) {
                // Unlike the static route, every Done dismisses the fragment and posts the panel's
                // value as it is, null included; a missing "id" argument reads as 0.
                dismiss();

                AmountSetEvent event = new AmountSetEvent(getArguments().getInt("id"), amount);
                EventBus.getDefault().post(event);
            }
        });
        return Dialogs.createBuilder(getActivity()).setView(calculator).create();
    }
}
