/*
 * Shows every account in its sorted order in an AccountEditAdapter, and writes the adapter's
 * current order back as each account's sort value. saveOrder runs on pause and before each reload
 * triggered by BudgetChangedEvent. This stores a reorder made in the list before
 * Account.findAllSorted reads the order again. The add button opens the account-type dialog.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.AggregationRegisterActivity;
import com.melrero.dr.wallet.util.AccountDialogs;

import java.util.ArrayList;
import java.util.List;

import app.account.ui.AccountEditAdapter;
import events.BudgetChangedEvent;

/**
 * 口座の管理: the accounts in their order, each to move, rename, set its balance, count in the totals
 * or delete, and a button to add one. The order is saved when the screen is left. With
 * `open_aggregation` the bank-linking screen opens over it.
 */
public class AccountManageFragment extends EventBusFragment {
    public AccountEditAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_manage, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AccountEditAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        loadAccounts();
        view.findViewById(R.id.add_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDialogs.showAccountTypeDialog(getActivity());
            }
        });
        // Checking savedInstanceState stops the bank-linking screen from opening again when the
        // fragment is recreated, for example after rotation.
        if (savedInstanceState == null && getArguments().getBoolean("open_aggregation")) {
            startActivity(new Intent(getActivity(), AggregationRegisterActivity.class));
        }
        return view;
    }

    public void loadAccounts() {
        // A fresh ArrayList is handed over, so reordering in the adapter works on its own list.
        adapter.setAccounts(new ArrayList<>(Account.findAllSorted()));
    }

    /**
     * A new account or a new balance: the list is read again, after the order shown is kept.
     */
    public void onEvent(BudgetChangedEvent event) {
        // Saving first matters: the reload reads sort values from the database, so moves not yet
        // saved would be lost.
        saveOrder();
        loadAccounts();
    }

    @Override
    public void onPause() {
        saveOrder();
        super.onPause();
    }

    public void saveOrder() {
        List<Account> accounts = adapter.getAccounts();
        for (int i = 0; i < accounts.size(); i++) {
            // Only rows whose position changed are written: moving the third account to the top
            // updates the first three and nothing below.
            if (accounts.get(i).getSort() != i) {
                accounts.get(i).setSort(i);
                accounts.get(i).update();
            }
        }
    }
}
