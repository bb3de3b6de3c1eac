/*
 * Wraps an inflated view and finds its single RecyclerView by id; bind does no inflation.
 */
package com.melrero.dr.wallet.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of fragment_preferences_overview.
 */
public final class FragmentPreferencesOverviewBinding implements ViewBinding {
    public final View rootView;
    public final RecyclerView recyclerView;

    private FragmentPreferencesOverviewBinding(View rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentPreferencesOverviewBinding bind(View root) {
        return new FragmentPreferencesOverviewBinding(root);
    }
}
