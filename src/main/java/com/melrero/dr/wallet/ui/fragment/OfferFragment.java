/*
 * Shows the user's point balance and a list of offers, with buttons to the point history and point
 * purchase screens. Each onResume reloads the offers on a background task and the balance through
 * an asynchronous API callback. A CategoryChangedEvent reloads only the balance. Both loads write
 * into views created in onCreateView, so they rely on that having run.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.ShopListAdapter;
import events.CategoryChangedEvent;
import app.share.Offer;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.BalanceResponse;
import com.melrero.dr.wallet.ui.activity.PointBillingActivity;
import com.melrero.dr.wallet.ui.activity.PointHistoryActivity;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfferFragment extends EventBusFragment {
    public RecyclerView recyclerView;
    public ShopListAdapter adapter;
    public TextView balanceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer, container, false);

        balanceText = (TextView) view.findViewById(R.id.point_balance);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Adds a 12 dp gap below every item and none on the other sides. The pixel value is
        // converted from dp each time offsets are requested.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, AnimationUtil.dpToPx(12.0F).intValue());
            }
        });
        adapter = new ShopListAdapter(getActivity(), true);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.history_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PointHistoryActivity.class));
            }
        });

        view.findViewById(R.id.charge_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PointBillingActivity.class));
            }
        });


        return view;
    }

    /**
     * Called for CategoryChangedEvent. It refreshes only the balance and leaves the offer list as
     * it is.
     */
    public void onEvent(CategoryChangedEvent event) {
        loadBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOffers();
        loadBalance();
    }

    /**
     * Loads offers off the UI thread and gives them to the adapter in onPostExecute on the UI
     * thread.
     */
    public final void loadOffers() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<Offer>>() {
            @Override
            public List<Offer> doInBackground(Object... params) {
                // The false argument is passed as is to Offer.loadItems.
                return Offer.loadItems(false);
            }

            @Override
            public void onPostExecute(List<Offer> offers) {
                adapter.setItems(offers);
            }
        });
    }

    public final void loadBalance() {
        // On success the balance is shown with a P suffix, so a balance of 500 appears as "500P".
        // Failures go to ErrorHandler and leave the previous text in place.
        DrWalletApi.getService().getPointBalance(new Callback<BalanceResponse>() {
            @Override
            public void success(BalanceResponse res, Response response) {
                balanceText.setText(res.balance + "P");
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandler.showError(error);
            }
        });
    }
}
