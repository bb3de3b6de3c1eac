/*
 * Finds a next button and two link views in an already inflated fragment view. bind does no
 * inflation and accepts any View as its root.
 */
package com.melrero.dr.wallet.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of fragment_aggregation_about.
 */
public final class FragmentAggregationAboutBinding implements ViewBinding {
    public final View rootView;
    public final View nextButton;
    public final View jipdecLink;
    public final View securityLink;

    private FragmentAggregationAboutBinding(View rootView) {
        this.rootView = rootView;
        nextButton = rootView.findViewById(R.id.next_button);
        jipdecLink = rootView.findViewById(R.id.jipdec_link);
        securityLink = rootView.findViewById(R.id.security_link);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentAggregationAboutBinding bind(View view) {
        return new FragmentAggregationAboutBinding(view);
    }
}
