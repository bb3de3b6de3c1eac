/*
 * Shows the purchasable products in a RecyclerView built in code rather than from a layout, so the
 * adapter fills the whole screen. The fragment's arguments go unchanged to PurchaseListAdapter,
 * which does the listing and buying.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.PurchaseListAdapter;

/**
 * The purchase screen: the products with their prices, each with its buy button. The arguments
 * (screen_from) go to the billing helper for the purchase log.
 */
public class BillingFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public PurchaseListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getArguments may be null when the fragment was created without arguments; the adapter
        // receives it as is.
        adapter = new PurchaseListAdapter(getActivity(), getArguments());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
