/*
 * Shows one account's balance chart and its day-headed history list; a null accountId stands for
 * all accounts together. refresh runs AccountBalanceItem.loadAll off the main thread, hands the
 * same list to the adapter and the chart, then scrolls to today. clear empties the list but leaves
 * the chart as it is.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.view.AccountBalanceChart;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.account.ui.AccountListAdapter;
import app.account.ui.DayHeaderAdapter;
import app.receipt.AccountBalanceItem;
import stickyheader.StickyHeaderDecoration;

/**
 * One account's page (no `account_id`: the total assets): its balance over the last 90 days and its
 * history with the running balance, by day, scrolled to today.
 */
public class AccountDetailFragment extends ScrollableFragment {
    /**
     * Null when the arguments have no account_id; the chart and loadAll both receive that null as
     * is.
     */
    public Integer accountId;
    public AccountBalanceChart chart;
    public RecyclerView recyclerView;
    public AccountListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_detail, container, false);
        // containsKey is needed because getInt returns 0 for a missing key, which could not be
        // told apart from a real id of 0.
        accountId = getArguments().containsKey("account_id") ? getArguments().getInt("account_id") : null;
        chart = view.findViewById(R.id.chart);
        chart.setAccountId(accountId);
        adapter = new AccountListAdapter(getActivity());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(new DayHeaderAdapter(adapter)));
        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<AccountBalanceItem>>() {
            @Override
            public List<AccountBalanceItem> doInBackground(Object... params) {
                return AccountBalanceItem.loadAll(accountId);
            }

            @Override
            public void onPostExecute(List<AccountBalanceItem> items) {
                // The fragment's view can be destroyed while loading runs; its fields would then
                // point at views no longer shown, so the result is dropped.
                if (getView() == null) {
                    return;
                }
                adapter.setItems(items);
                chart.setPeriod(Calendar.getInstance(), items);
                // Scrolling comes after setItems so the adapter looks for today's row among the
                // new items.
                adapter.scrollToDate(Calendar.getInstance(), recyclerView);
            }
        });
    }

    @Override
    public void clear() {
        super.clear();
        adapter.setItems(Collections.<AccountBalanceItem>emptyList());
    }
}
