package com.melrero.dr.wallet.ui.fragment;

import R6.l_2;

import S6.j_2;

import android.view.View;

import w1.FragmentPointBillingBinding;

/**
 * Bridges the view-binding delegate to the generated bind method, so a root view can be turned
 * into its binding.
 */
final class PointBillingBinder extends j_2 implements l_2<View, FragmentPointBillingBinding> {
    /**
     * Stateless, so one shared instance is enough for every fragment.
     */
    public static final PointBillingBinder INSTANCE = new PointBillingBinder();

    public PointBillingBinder() {
        super(1, FragmentPointBillingBinding.class, "bind", "bind(Landroid/view/View;)Lcom/melrero/dr/wallet/databinding/FragmentPointBillingBinding;", 0);
    }

    @Override
    public final FragmentPointBillingBinding invoke(View view) {
        return FragmentPointBillingBinding.bind(view);
    }
}
