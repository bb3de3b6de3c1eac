/*
 * Builds the account tab as a card list. The view comes from CardFragment, and this class wires
 * two buttons on it: one opens the account-type dialog to add an account, the other starts
 * AccountManageActivity. The list is a single AccountSection shown through an EventItemAdapter,
 * with its date range from CalendarUtils.createDefaultRange. A BudgetChangedEvent is passed on to
 * the CategoryChangedEvent handling the fragment inherits, so both events refresh the same way.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.AccountManageActivity;
import com.melrero.dr.wallet.util.AccountDialogs;
import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Arrays;

import app.account.ui.EventItemAdapter;
import app.dashboard.AccountSection;
import app.dashboard.Section;
import events.BudgetChangedEvent;
import events.CategoryChangedEvent;

/**
 * 口座残高タブ: every account with its balance and its change over 30 days, linked accounts with
 * their status (the account card with linking on); a row opens the account's detail (a credit card's,
 * the debt screen). Buttons add an account and open the management.
 */
public class AccountOverviewFragment extends CardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the view, so both buttons must exist in it; a null from
        // findViewById would make the listener calls throw.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.add_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDialogs.showAccountTypeDialog(getActivity());
            }
        });
        view.findViewById(R.id.manage_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AccountManageActivity.class));
            }
        });
        return view;
    }

    @Override
    public EventItemAdapter createAdapter() {
        EventItemAdapter adapter = new EventItemAdapter(getActivity());
        adapter.setSelectedDate(CalendarUtils.createDefaultRange());
        // A one-element list, so the adapter shows only the account section.
        adapter.setItems(Arrays.<Section>asList(new AccountSection(true)));
        return adapter;
    }

    /** An account added from the tab's button: its row joins the list. */
    public void onEvent(BudgetChangedEvent event) {
        // Forwards to the inherited CategoryChangedEvent handler with a fresh, empty event, so
        // budget changes reuse that refresh path.
        onEvent(new CategoryChangedEvent());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_account_overview;
    }
}
