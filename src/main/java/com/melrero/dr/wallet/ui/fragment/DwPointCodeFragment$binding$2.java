package com.melrero.dr.wallet.ui.fragment;

import android.view.View;

import databinding.FragmentDwPointCodeBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function object that binds an inflated view to FragmentDwPointCodeBinding; one shared INSTANCE
 * is used.
 */
final class DwPointCodeFragment$binding$2 extends FunctionReferenceImpl implements Function1<View, FragmentDwPointCodeBinding> {
    public static final DwPointCodeFragment$binding$2 INSTANCE = new DwPointCodeFragment$binding$2();

    public DwPointCodeFragment$binding$2() {
        // Arity 1; the name and signature describe the bind method it refers to.
        super(1, FragmentDwPointCodeBinding.class, "bind", "bind(Landroid/view/View;)Lcom/melrero/dr/wallet/databinding/FragmentDwPointCodeBinding;", 0);
    }

    @Override
    public final FragmentDwPointCodeBinding invoke(View view) {
        return FragmentDwPointCodeBinding.bind(view);
    }
}
