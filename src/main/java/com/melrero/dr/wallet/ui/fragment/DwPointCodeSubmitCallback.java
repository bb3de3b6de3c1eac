/*
 * Handles the answer to a point-code submission from DwPointCodeFragment. Both outcomes first
 * re-enable the fragment's submit button through its binding, then pick a message. That message is
 * the server's SimpleResponse message if there is one, else a string resource looked up through
 * the fragment's context. Success shows the message and finishes the activity; an error only shows
 * it and leaves the screen open for another try. With neither a server message nor a context, both
 * return without a toast.
 */
package com.melrero.dr.wallet.ui.fragment;

import com.melrero.dr.wallet.util.ToastHelper;

import android.app.Activity;
import android.content.Context;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;

import retrofit.RetrofitError;
import retrofit.client.Response;

public final class DwPointCodeSubmitCallback extends DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse> {
    /**
     * Held so the callbacks can reach the fragment's binding, context and activity.
     */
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
        // Stays null when the fragment has no context, which makes the method return before the
        // toast and before finishing.
        String saved = null;
        // The server message takes priority; otherwise a local "saved" string is used, and nothing
        // happens if the fragment has no context.
        String message = simpleResponse != null ? simpleResponse.message : null;
        if (message == null) {
            Context context = this.fragment.getContext();
            if (context != null) {
                saved = context.getString(R.string.code_saved);
            }
            if (saved == null) {
                return;
            } else {
                message = saved;
            }
        }
        // Success always closes the hosting activity after showing the message.
        ToastHelper.showToast(message);
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onError(RetrofitError retrofitError) {
        Object body;
        // The button is re-enabled before anything else so the user can retry even when no message
        // can be shown.
        DwPointCodeFragment.requireBinding(this.fragment).submitButton.setEnabled(true);
        // A null error is tolerated and handled as an error with no body.
        if (retrofitError != null) {
            body = retrofitError.getBody();
        } else {
            body = null;
        }
        // The error body is used only when it parses as SimpleResponse; otherwise a generic error
        // string is used.
        DrWalletApi.SimpleResponse simpleResponse = body instanceof DrWalletApi.SimpleResponse ? (DrWalletApi.SimpleResponse) body : null;
        String message = simpleResponse != null ? simpleResponse.message : null;
        if (message == null) {
            Context context = this.fragment.getContext();
            if (context != null) {
                message = context.getString(R.string.sending_request_error);
            } else {
                message = null;
            }
            // Null here only when the fragment has no context.
            if (message == null) {
                return;
            }
        }
        ToastHelper.showToast(message);
    }
}
