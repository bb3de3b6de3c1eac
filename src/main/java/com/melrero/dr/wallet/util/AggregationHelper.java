/*
 * Builds a form of text fields from the server's list of FormInput items and sends their values
 * back as an AccountAggregation. fetchAggregationErrorInfo asks the server about an account's
 * status code, shows the returned form in a dialog, and on the positive button passes the same
 * inputs and fields to register. register copies each field's text into the matching input in
 * place, posts the aggregation behind a progress dialog, and on success resyncs the linked
 * accounts before running the optional done.
 */
package com.melrero.dr.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melrero.dr.wallet.api.AccountAggregationSync;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AccountAggregation;
import com.melrero.dr.wallet.api.model.FormInput;
import com.melrero.dr.wallet.db.model.Account;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 口座連携: the bank's login form and its registration on the server, shared by the sign-up form
 * (AggregationFormFragment) and the repair of a linked account whose status is an error.
 */
public class AggregationHelper {

    /**
     * Reads from the server what the account's status code means, and offers its login form again.
     */
    public static void fetchAggregationErrorInfo(final Activity activity, final Account account) {
        // Nothing is shown until the server replies; on failure only the error message appears.
        DrWalletApi.getService().getAggregationErrorInfo(account.getGuId(), account.getStatusCode(), new Callback<FormInput.FormResponse>() {
            @Override
            public void success(FormInput.FormResponse form, Response response) {
                final LinearLayout container = new LinearLayout(activity);
                container.setOrientation(LinearLayout.VERTICAL);
                final List<EditText> fields = addInputFields(container, form.inputs);
                Dialogs.createBuilder(activity)
                        .setTitle(form.body)
                        .setMessage(form.message)
                        .setView(container)
                        .setPositiveButton("再登録", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No follow-up runs after a repair, so done is null.
                                register(activity, account.getSuperAccountId(), account.getGuId(), form.inputs, fields, null);
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandler.showErrorMessage(activity, error);
            }
        });
    }

    /**
     * One text field per form input, in order, with its label as hint; password inputs are masked.
     */
    public static List<EditText> addInputFields(LinearLayout container, List<FormInput> inputs) {
        List<EditText> fields = new ArrayList<>();
        // Fields are returned in input order, which register depends on to pair them by index.
        for (FormInput input : inputs) {
            EditText field = new EditText(container.getContext());
            field.setHint(input.label);
            // Any input_type other than password gets a default field.
            if ("password".equals(input.input_type)) {
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            container.addView(field);
            fields.add(field);
        }
        return fields;
    }

    /**
     * Sends the filled form of the bank superAccountId for the synced account accountGuid; on success
     * the linked accounts' status is read again and done (if any) runs.
     */
    public static void register(Context context, Integer superAccountId, Integer accountGuid,
                                List<FormInput> inputs, List<EditText> fields, final Runnable done) {
        // fields must hold at least as many entries as inputs, in the same order; the values are
        // written into the caller's FormInput objects, which are then the ones sent.
        for (int i = 0; i < inputs.size(); i++) {
            inputs.get(i).value = fields.get(i).getText().toString();
        }
        AccountAggregation aggregation = new AccountAggregation();
        aggregation.super_account_id = superAccountId;
        aggregation.account_id = accountGuid;
        // started_at is the moment of sending, in device time.
        aggregation.started_at = new Date();
        aggregation.account_aggregation_data = inputs;
        DrWalletApi.getService().registerAggregation(aggregation, new DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse>(context, "登録中です", false) {
            @Override
            public void onSuccess(DrWalletApi.SimpleResponse result, Response response) {
                ToastHelper.showToast("口座を連携しました");
                // Refreshes the linked accounts' status so the new link shows before done runs.
                AccountAggregationSync.sync();
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onError(RetrofitError error) {
                // On error the toast, sync and done are all skipped.
                ErrorHandler.showError(error);
            }
        });
    }
}
