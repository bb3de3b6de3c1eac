package com.melrero.dr.wallet.ui.fragment;

import com.melrero.dr.wallet.util.ToastHelper;

import android.app.Activity;
import android.content.Context;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;

import retrofit.RetrofitError;
import retrofit.client.Response;

public final class DwPointCodeSubmitCallback extends DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse> {
    public final DwPointCodeFragment fragment;

    public DwPointCodeSubmitCallback(DwPointCodeFragment dwPointCodeFragment, Context context, String str) {
        // Shows a progress message while the request runs; the Boolean is passed through to
        // ProgressCallback.
        super(context, str, Boolean.FALSE);
        this.fragment = dwPointCodeFragment;
    }

    @Override
    public void onSuccess(DrWalletApi.SimpleResponse simpleResponse, Response response) {
        DwPointCodeFragment.requireBinding(this.fragment).submitButton.setEnabled(true);
        String str = null;
        // The server message takes priority; otherwise a local "saved" string is used, and nothing
        // happens if the fragment has no context.
        String str2 = simpleResponse != null ? simpleResponse.message : null;
        if (str2 == null) {
            Context context = this.fragment.getContext();
            if (context != null) {
                str = context.getString(R.string.code_saved);
            }
            if (str == null) {
                return;
            } else {
                str2 = str;
            }
        }
        // Success always closes the hosting activity after showing the message.
        ToastHelper.showToast(str2);
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onError(RetrofitError retrofitError) {
        Object obj;
        // The button is re-enabled before anything else so the user can retry even when no message
        // can be shown.
        DwPointCodeFragment.requireBinding(this.fragment).submitButton.setEnabled(true);
        if (retrofitError != null) {
            obj = retrofitError.getBody();
        } else {
            obj = null;
        }
        // The error body is used only when it parses as SimpleResponse; otherwise a generic error
        // string is used.
        DrWalletApi.SimpleResponse simpleResponse = obj instanceof DrWalletApi.SimpleResponse ? (DrWalletApi.SimpleResponse) obj : null;
        String str = simpleResponse != null ? simpleResponse.message : null;
        if (str == null) {
            Context context = this.fragment.getContext();
            if (context != null) {
                str = context.getString(R.string.sending_request_error);
            } else {
                str = null;
            }
            if (str == null) {
                return;
            }
        }
        ToastHelper.showToast(str);
    }
}
