/*
 * Lists the aggregation catalogue. When the view is created it requests the account groups from
 * the server and hands them to an AccountKindListAdapter in an ExpandableListView. Typing in the
 * search box sets the adapter's query, and a tapped account goes to the host activity through
 * AggregationRegisterListener.selectAccount. After every load or query change all groups are
 * expanded, so matches are never hidden in collapsed groups.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AccountEntry;
import com.melrero.dr.wallet.util.ErrorHandler;

import app.account.ui.AccountKindListAdapter;
import app.navigation.AggregationRegisterListener;
import listener.SimpleTextWatcher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 口座連携: the banks and cards of the server's catalogue by group, with a search box; a tap hands the
 * bank to the activity, which opens its form.
 */
public class AggregationListFragment extends BaseFragment {
    public ExpandableListView listView;
    public AccountKindListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aggregation_list, container, false);
        listView = view.findViewById(R.id.list);
        adapter = new AccountKindListAdapter(getActivity());
        // The host activity must implement AggregationRegisterListener, or a tap throws
        // ClassCastException.
        adapter.setOnAccountClickListener(new AccountKindListAdapter.OnAccountClickListener() {
            @Override
            public void onAccountClick(AccountEntry account) {
                ((AggregationRegisterListener) getActivity()).selectAccount(account);
            }
        });
        listView.setAdapter(adapter);
        ((EditText) view.findViewById(R.id.search_text)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                adapter.setQuery(s.toString());
                expandAll();
            }
        });
        // The request starts each time the view is created. The list stays empty until the server
        // answers, and a failure only shows an error.
        DrWalletApi.getService().getAggregationAccounts(new Callback<AccountEntry.AccountGroupsResponse>() {
            @Override
            public void success(AccountEntry.AccountGroupsResponse response, Response r) {
                adapter.setAccounts(response.groups);
                expandAll();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandler.showError(error);
            }
        });
        return view;
    }

    public void expandAll() {
        // The group count is read on each pass because it depends on the current query and data.
        // For example, with 3 groups, groups 0, 1 and 2 are expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }
}
