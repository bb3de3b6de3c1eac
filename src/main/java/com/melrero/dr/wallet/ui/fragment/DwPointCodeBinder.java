/*
 * Wraps FragmentDwPointCodeBinding.bind as a Kotlin Function1 from View to binding. It keeps no
 * state, so the shared INSTANCE serves every call.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.view.View;

import com.melrero.dr.wallet.databinding.FragmentDwPointCodeBinding;

import kotlin.jvm.functions.Function1;

/**
 * Function object that binds an inflated view to FragmentDwPointCodeBinding; one shared INSTANCE
 * is used.
 */
final class DwPointCodeBinder implements Function1<View, FragmentDwPointCodeBinding> {
    public static final DwPointCodeBinder INSTANCE = new DwPointCodeBinder();

    public DwPointCodeBinder() {
    }

    @Override
    public final FragmentDwPointCodeBinding invoke(View view) {
        // The view must contain the views the binding expects, or bind fails.
        return FragmentDwPointCodeBinding.bind(view);
    }
}
