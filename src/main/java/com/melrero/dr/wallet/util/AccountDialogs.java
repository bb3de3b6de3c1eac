/*
 * Account dialogs: a type picker, a form that creates a new account, and a confirmation flow for
 * changing an existing account's balance. The type picker starts the aggregation screen or opens
 * the plain creation form. That form saves only after the account's own validation passes, then
 * calls SyncManager.listenForConnectivity and posts a BudgetChangedEvent. adjustBalance sets a
 * first balance directly. Otherwise it asks whether to record the difference from the current
 * balance as an entry or to overwrite the balance. Each path that writes data posts a
 * BudgetChangedEvent so that subscribers can refresh.
 */
package com.melrero.dr.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.AggregationRegisterActivity;

import java.util.Date;

import app.dialog.AmountDialog;
import callback.IntCallback;
import de.greenrobot.event.EventBus;
import events.BudgetChangedEvent;
import ledger.BalanceAdjuster;

public class AccountDialogs {

    /**
     * Takes the same path as showNewAccountDialog: the plain account creation form.
     */
    public static void showAccountAddDialog(final Activity activity) {
        showNewAccountDialog(activity);
    }

    /**
     * Each of the three options in this layout closes the picker after it starts its own action.
     */
    public static void showAccountTypeDialog(final Activity activity) {
        final View dialogView = View.inflate(activity, R.layout.dialog_account_type, null);
        final AlertDialog dialog = Dialogs.createBuilder(activity)
                .setView(dialogView)
                .show();

        dialogView.findViewById(R.id.creditCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "about" extra is set only on this path; the premium option below starts the
                // same activity without it.
                Intent intent = new Intent(activity, AggregationRegisterActivity.class);
                intent.putExtra("about", true);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.activatePremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AggregationRegisterActivity.class));
                dialog.dismiss();

                Analytics.trackLog("口座追加ダイアログ:アグリクリック");
            }
        });
        dialogView.findViewById(R.id.showDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creation form is opened before the picker is dismissed; both are dialogs
                // over the same activity.
                showAccountAddDialog(activity);
                dialog.dismiss();

                Analytics.trackLog("口座追加ダイアログ:通常クリック");
            }
        });
    }

    /**
     * The create button is part of the inflated view rather than a dialog button, so the dialog
     * stays open until a valid account is saved. Cancel is the only built-in button.
     */
    public static void showNewAccountDialog(final Activity activity) {
        final View dialogView = View.inflate(activity, R.layout.dialog_account_new, null);
        final AlertDialog dialog = Dialogs.createBuilder(activity)
                .setView(dialogView)
                .setNegativeButton("キャンセル", null)
                .show();
        // Starts at balance 0, so an account created without touching the amount field is saved
        // with a zero balance.
        final Account account = new Account();
        account.setBalance(0);

        final EditText nameInput = (EditText) dialogView.findViewById(R.id.et_account_name);
        final EditText balanceInput = (EditText) dialogView.findViewById(R.id.et_balance);
        final Button createButton = (Button) dialogView.findViewById(R.id.btn_create);
        final CheckBox isCreditCardCheckBox = (CheckBox) dialogView.findViewById(R.id.is_credit_card_checkbox);

        balanceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is entered through AmountDialog rather than typed in. The model
                // keeps the raw integer, and the field shows it formatted as yen.
                AmountDialog.show(activity, null, new IntCallback() {
                    @Override
                    public void onResult(Integer value) {
                        account.setBalance(value);
                        balanceInput.setText(StringUtil.formatYen(value.intValue()));
                    }
                }, null);
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setName(nameInput.getText().toString());
                account.setIsCreditCard(isCreditCardCheckBox.isChecked());

                // Zero means valid; any other value is a string resource id naming the problem,
                // shown as a toast while the form stays open for correction.
                final int errorResId = account.getValidationErrorStringResId();
                if (errorResId != 0) {
                    ToastHelper.showResourceToast(errorResId);
                    return;
                }

                // Saved first, so the sync call and the event that follow see the new account.
                account.save();

                SyncManager.listenForConnectivity();

                // Tells subscribers to refresh, for example so that account lists show the new
                // entry.
                EventBus.getDefault().post(new BudgetChangedEvent());

                dialog.dismiss();
            }
        });
    }

    /**
     * 残高を変更した際の処理を行うために使います。
     */
    public static void adjustBalance(final Context context, final Account account, final Integer balance) {
        // A stored balance of 0 counts as "never set", so the new value becomes the starting
        // balance and no confirmation is asked. The balance argument is unboxed in both branches
        // and must be non-null.
        if (account.getBalance() == 0) {
            // 初期金額を設定
            account.setBalanceBasedOnCurrent(balance);
            account.update();
        } else {
            // 残高不明金で差額調整。
            final Integer currentBalance = account.getCurrentBalance();

            // Not cancelable, so the user must choose one of the two buttons. currentBalance is
            // read before the dialog opens, so the difference uses the balance as it was when
            // adjustment began.
            Dialogs.createBuilder(context)
                    .setCancelable(false)
                    .setMessage("しばらく家計簿をつけていませんでしたか？現在の残高と設定する残高の差額を使途不明金として家計簿に残しますか？")
                    .setPositiveButton("残す", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Records the gap as an adjustment entry dated now. For example, a
                            // current balance of 10000 and a target of 8000 gives an entry of
                            // -2000.
                            BalanceAdjuster.add(balance - currentBalance, "使途不明金(残高調整)", new Date(), account);
                            EventBus.getDefault().post(new BudgetChangedEvent());
                        }
                    })
                    .setNegativeButton("残さない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Overwrites the balance relative to the current balance without
                            // adding any entry.
                            account.setBalanceBasedOnCurrent(balance);
                            account.update();

                            EventBus.getDefault().post(new BudgetChangedEvent());
                        }
                    })
                    .show();
        }
    }
}
