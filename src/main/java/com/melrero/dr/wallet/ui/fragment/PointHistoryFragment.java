/*
 * Shows the user's point history as a list loaded once from the DrWalletApi service when the view
 * is created. A MessagingProgress view shows progress until the request returns and then holds
 * either nothing or a status message.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.PointHistoryAdapter;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.PointHistoryEntry;
import com.melrero.dr.wallet.ui.view.MessagingProgress;
import com.melrero.dr.wallet.util.ErrorHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PointHistoryFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public PointHistoryAdapter adapter;
    public MessagingProgress progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_point_history, container, false);

        // Progress is shown before the request starts, so the user sees it until success or
        // failure sets its text.
        progressView = (MessagingProgress) root.findViewById(R.id.messageProgress);
        progressView.showProgress();
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        // Set up RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        adapter = new PointHistoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), 1)
        );

        loadPoints();
        return root;
    }

    /**
     * On success the adapter receives the history's points, and the message becomes 履歴がありません when
     * the list is null or empty and an empty string otherwise. On failure the error goes to
     * ErrorHandler and the message becomes 読み込みに失敗しました.
     */
    private void loadPoints() {
        DrWalletApi.getService().getPoints(new Callback<PointHistoryEntry.PointHistory>() {
            @Override
            public void success(PointHistoryEntry.PointHistory history, Response response) {
                adapter.setItems(history.points);

                if (history.points == null || history.points.size() == 0)
                    progressView.setText("履歴がありません");
                else
                    progressView.setText("");
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandler.showError(error);
                progressView.setText("読み込みに失敗しました");
            }
        });
    }
}
