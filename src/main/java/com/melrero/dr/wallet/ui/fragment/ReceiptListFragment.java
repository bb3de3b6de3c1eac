/*
 * Shows a filtered list of receipts and transfers. The filter is read from the arguments at load
 * time, the query runs on a background thread, and the results replace the adapter's items. The
 * same adapter also supplies the sticky day headers. loadedAt records when the last load began, so
 * onResume reloads only on the first show or when EntityRepository reports changes since then.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.ReceiptTransferAdapter;
import app.db.EntityRepository;
import app.receipt.ReceiptTransfer;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.Date;
import java.util.List;

import stickyheader.StickyHeaderDecoration;

/**
 * The receipts and transfers that the argument receipt_list_setting (a ReceiptTransferFilter)
 * selects, under one header per day; a tap opens the entry's day in ReceiptPreviewActivity.
 */
public class ReceiptListFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public ReceiptTransferAdapter adapter;
    public Date loadedAt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_receipt_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReceiptTransferAdapter(getActivity(), false);
        // Reset with each new view, so a recreated view always loads once.
        loadedAt = null;
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on the first resume and whenever the data changed since, e.g. after an edit.
        if (loadedAt == null || EntityRepository.isUpdatedAfter(loadedAt)) {
            // Stamped before the query starts, so a change made while it runs still counts as
            // newer at the next resume.
            loadedAt = new Date();
            final ReceiptTransfer.ReceiptTransferFilter filter =
                    (ReceiptTransfer.ReceiptTransferFilter) getArguments().getSerializable("receipt_list_setting");
            TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<ReceiptTransfer>>() {
                @Override
                public List<ReceiptTransfer> doInBackground(Object... params) {
                    return ReceiptTransfer.findBy(filter);
                }

                @Override
                public void onPostExecute(List<ReceiptTransfer> items) {
                    adapter.setItems(items);
                }
            });
        }
    }
}
