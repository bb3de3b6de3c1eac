/*
 * Lets the user enter a campaign code and send it through DrWalletApi. The view binding comes from
 * a delegate built by ViewBindingExtensions.viewBinding and is read through getBinding with the
 * descriptor in propertyDelegates. A tap on the submit button calls activateCode, which disables
 * the button and passes the typed code to activateCampaignCode with a DwPointCodeSubmitCallback.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.util.FragmentBindingDelegate;
import com.melrero.dr.wallet.util.ViewBindingExtensions;

import com.melrero.dr.wallet.databinding.FragmentDwPointCodeBinding;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class DwPointCodeFragment extends BaseFragment {

    public final FragmentBindingDelegate bindingDelegate =
            ViewBindingExtensions.viewBinding(this, DwPointCodeBinder.INSTANCE);
    public final FragmentDwPointCodeBinding getBinding() {
        // The binding is read only after onCreateView has inflated the layout; onViewCreated is
        // the first place it is used.
        ViewBinding value = bindingDelegate.getValue(this, propertyDelegates[0]);
        return (FragmentDwPointCodeBinding) value;
    }

    public static final FragmentDwPointCodeBinding requireBinding(DwPointCodeFragment fragment) {
        return fragment.getBinding();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dw_point_code, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getBinding().submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DwPointCodeFragment.activateCode(DwPointCodeFragment.this, view);
            }
        });
    }

    /**
     * Descriptor for the binding property, passed to the delegate's getValue as index 0.
     */
    public static final KProperty<Object>[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(DwPointCodeFragment.class, "binding", "getBinding()Lcom/melrero/dr/wallet/databinding/FragmentDwPointCodeBinding;", 0))};
    public static final void activateCode(final DwPointCodeFragment dwPointCodeFragment, View view) {
        // Disabled before the request, so further taps cannot send the code again while the button
        // stays off.
        dwPointCodeFragment.getBinding().submitButton.setEnabled(false);
        DrWalletApi.getService().activateCampaignCode(
                String.valueOf(dwPointCodeFragment.getBinding().codeInput.getText()),
                new DwPointCodeSubmitCallback(dwPointCodeFragment, dwPointCodeFragment.getContext(), dwPointCodeFragment.getString(R.string.sending_request)));
    }
}
