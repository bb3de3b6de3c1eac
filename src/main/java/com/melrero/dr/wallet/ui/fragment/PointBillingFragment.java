/*
 * Shows the user's point balance and a list of point items, both fetched from the DrWalletApi
 * service. The view binding comes from a delegate that needs the KProperty held in
 * bindingProperties, and the list adapter is created lazily from the hosting activity.
 * onViewCreated attaches the adapter to the RecyclerView. Each onResume fetches both the balance
 * and the items again, and a CategoryChangedEvent received through the EventBusFragment base
 * refreshes only the balance.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.PointBillingAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.BalanceResponse;
import com.melrero.dr.wallet.api.model.PointItem;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.FragmentBindingDelegate;
import com.melrero.dr.wallet.util.ViewBindingExtensions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import com.melrero.dr.wallet.databinding.FragmentPointBillingBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import events.CategoryChangedEvent;

/**
 * A fragment which shows the point balance and the list of point items.
 */
public final class PointBillingFragment extends EventBusFragment {
    /**
     * The delegate binds the fragment's view through PointBillingBinder, so getBinding is valid
     * only while a view exists.
     */
    public final FragmentBindingDelegate bindingDelegate = ViewBindingExtensions.viewBinding(this, PointBillingBinder.INSTANCE);
    /**
     * Created on first access with requireActivity, so it must not be read before the fragment is
     * attached to an activity.
     */
    public final Lazy<PointBillingAdapter> itemAdapterLazy = LazyKt.lazy(() -> {
        FragmentActivity requireActivity = requireActivity();
        return new PointBillingAdapter(requireActivity);
    });
    //region BindingProperty
    public static final KProperty[] bindingProperties = {Reflection.property1(new PropertyReference1Impl(PointBillingFragment.class, "binding", "getBinding()Lcom/melrero/dr/wallet/databinding/FragmentPointBillingBinding;", 0))};

    /**
     * Reads the binding through the delegate, passing the single entry of bindingProperties.
     */
    public final FragmentPointBillingBinding getBinding() {
        return (FragmentPointBillingBinding) bindingDelegate.getValue(this, bindingProperties[0]);
    }
    //endregion BindingProperty

    public final void onEvent(CategoryChangedEvent event) {
        loadPointBalance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_billing, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning to the fragment always refreshes the
        // balance and the items.
        loadPointBalance();
        loadPointItems(getItemAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager and adapter are attached here, after inflation, because getBinding
        // needs the created view.
        RecyclerView recyclerView = getBinding().recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getItemAdapter());
    }

    public final PointBillingAdapter getItemAdapter() {
        return itemAdapterLazy.getValue();
    }

    public final void loadPointBalance() {
        DrWalletApi.getService().getPointBalance(new Callback<BalanceResponse>() {
            @Override
            public void success(BalanceResponse pointBalance, Response response) {
                // The callback can arrive after the view is destroyed; without this check
                // getBinding would be called with no view.
                if (getView() == null) {
                    return;
                }
                // The balance is shown with a P suffix, so a balance of 120 is displayed as 120P.
                getBinding().balanceText.setText(pointBalance.balance + "P");
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandler.showError(error);
            }
        });
    }

    /**
     * The adapter is passed in by the caller; the response replaces its items.
     */
    public final void loadPointItems(final PointBillingAdapter adapter) {
        DrWalletApi.getService().getPointItems(new Callback<PointItem.Response>() {
            @Override
            public void success(PointItem.Response pointItems, Response response) {
                adapter.setItems(pointItems.getItems());
            }

            @Override
            public void failure(RetrofitError e) {
                ErrorHandler.showError(e);
            }
        });

    }
}
