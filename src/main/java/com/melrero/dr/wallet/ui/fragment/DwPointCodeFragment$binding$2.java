package com.melrero.dr.wallet.ui.fragment;

import android.view.View;

import com.melrero.dr.wallet.databinding.FragmentDwPointCodeBinding;

import kotlin.jvm.functions.Function1;

/**
 * Function object that binds an inflated view to FragmentDwPointCodeBinding; one shared INSTANCE
 * is used.
 */
final class DwPointCodeFragment$binding$2 implements Function1<View, FragmentDwPointCodeBinding> {
    public static final DwPointCodeFragment$binding$2 INSTANCE = new DwPointCodeFragment$binding$2();

    public DwPointCodeFragment$binding$2() {
    }

    @Override
    public final FragmentDwPointCodeBinding invoke(View view) {
        return FragmentDwPointCodeBinding.bind(view);
    }
}
