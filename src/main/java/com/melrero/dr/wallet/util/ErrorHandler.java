/*
 * Turns a Retrofit error into one user-facing message and shows it either as a toast, which needs
 * no context, or as a modal dialog with a single OK button. Both display paths go through
 * getMessage, so the wording for each kind of failure is kept in one place.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;

import com.melrero.dr.wallet.api.DrWalletApi;

import retrofit.RetrofitError;

/**
 * Tells the user about a failed API call: as a toast, or as a dialog where the screen waits for it.
 */
public class ErrorHandler {

    public static void showError(RetrofitError error) {
        ToastHelper.showToast(getMessage(error));
    }

    public static void showErrorMessage(Context context, RetrofitError error) {
        Dialogs.createBuilder(context)
                .setMessage(getMessage(error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The server's own message where the error body has one, else a message for the kind. */
    public static String getMessage(RetrofitError error) {
        // A network failure has no server response to read, so it gets a fixed retry message.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return "通信できませんでした。電波の良いところで再度お試しください。";
        }
        if (error.getKind() == RetrofitError.Kind.HTTP) {
            try {
                // getBodyAs throws when the body cannot be converted to this type. That case falls
                // through to the generic message, as do a blank message and any kind other than
                // NETWORK or HTTP.
                DrWalletApi.SimpleResponse body = (DrWalletApi.SimpleResponse) error.getBodyAs(DrWalletApi.SimpleResponse.class);
                if (body != null && !StringUtil.isBlank(body.message)) {
                    return body.message;
                }
            } catch (RuntimeException ignored) {
                // the body is not a SimpleResponse
            }
        }
        return "エラーが発生しました。しばらくしてから再度お試しください。";
    }
}
