/*
 * Wraps an inflated view with a balance text and a RecyclerView. bind only looks them up by id, so
 * a field is null when its id is missing.
 */
package com.melrero.dr.wallet.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of fragment_point_billing.
 */
public final class FragmentPointBillingBinding implements ViewBinding {
    public final View rootView;
    public final TextView balanceText;
    public final RecyclerView recyclerView;

    private FragmentPointBillingBinding(View rootView) {
        this.rootView = rootView;
        balanceText = rootView.findViewById(R.id.balance_text);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentPointBillingBinding bind(View view) {
        return new FragmentPointBillingBinding(view);
    }
}
