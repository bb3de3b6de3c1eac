/*
 * Shows a bank's login form and registers the bank as a linked account. The bank comes from the
 * host activity on resume or from an AccountSelectedEvent. loadForm records it in bank, clears
 * inputs and asks the server for the form, whose fields AggregationHelper builds into
 * formContainer. register needs that form to be loaded: it saves a local Account and runs a sync
 * so the account gets its server id. It then passes that id and the typed fields to
 * AggregationHelper.register, whose completion finishes the activity. The callbacks check their
 * answers against the shared state in bank, inputs and fields.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.AccountEntry;
import com.melrero.dr.wallet.api.model.FormInput;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.AggregationHelper;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.List;

import app.navigation.AccountHost;
import events.AccountSelectedEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 口座連携: the login form of the chosen bank. Registering adds the account here, syncs it so that it
 * has its server id, then sends the form.
 */
public class AggregationFormFragment extends EventBusFragment {
    public TextView nameText;
    public LinearLayout formContainer;
    public AccountEntry bank;
    public List<FormInput> inputs;
    public List<EditText> fields;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aggregation_form, container, false);
        nameText = view.findViewById(R.id.bank_name);
        formContainer = view.findViewById(R.id.form_container);
        view.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast needs a host that implements AccountHost.
        AccountEntry chosen = ((AccountHost) getActivity()).getAccount();
        // Comparing by reference skips a reload when resuming on the same bank; a reload would
        // wipe what the user typed.
        if (chosen != null && chosen != bank) {
            loadForm(chosen);
        }
    }

    public void onEvent(AccountSelectedEvent event) {
        loadForm(event.account);
    }

    public void loadForm(final AccountEntry account) {
        bank = account;
        // Cleared first, so register does nothing until the new bank's form has arrived.
        inputs = null;
        nameText.setText(account.name);
        formContainer.removeAllViews();
        DrWalletApi.getService().getAggregationInputForm(account.id, new Callback<FormInput.FormLoginResponse>() {
            @Override
            public void success(FormInput.FormLoginResponse form, Response response) {
                // A late answer for a bank chosen before is dropped.
                if (account != bank || getView() == null) {
                    return;
                }
                inputs = form.inputs;
                fields = AggregationHelper.addInputFields(formContainer, inputs);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure inputs stays null, so the register button stays inert.
                ErrorHandler.showError(error);
            }
        });
    }

    public void register() {
        if (inputs == null) {
            return;
        }
        // The bank is captured now, so the callback registers the bank chosen at tap time even if
        // another is selected during the sync.
        final AccountEntry registering = bank;
        final Account account = new Account(registering.name, 0, true);
        account.setSuperAccountId(registering.id);
        account.setSuperAccountName(registering.name);
        account.save();
        SyncManager.startSync(new SyncManager.SyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(SyncManager.SyncStatus status) {
                if (getActivity() == null) {
                    return;
                }
                // The account is read back from the database by its local id after the sync. A
                // null server id there means it has none yet, and registration stops.
                Integer guid = Account.find(account.getId()).getGuId();
                if (guid == null) {
                    ToastHelper.showToast("同期できませんでした");
                    return;
                }
                AggregationHelper.register(getActivity(), registering.id, guid, inputs, fields, new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be gone by the time registration completes.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }
}
