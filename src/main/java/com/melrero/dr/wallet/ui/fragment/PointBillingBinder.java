/*
 * Singleton function from an inflated View to its FragmentPointBillingBinding, given to the
 * view-binding delegate in PointBillingFragment.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.view.View;

import com.melrero.dr.wallet.databinding.FragmentPointBillingBinding;

import kotlin.jvm.functions.Function1;

final class PointBillingBinder implements Function1<View, FragmentPointBillingBinding> {
    public static final PointBillingBinder INSTANCE = new PointBillingBinder();

    public PointBillingBinder() {
    }

    @Override
    public final FragmentPointBillingBinding invoke(View view) {
        return FragmentPointBillingBinding.bind(view);
    }
}
