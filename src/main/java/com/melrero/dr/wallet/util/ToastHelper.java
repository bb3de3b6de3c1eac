/*
 * Shows short toasts on the application context and cancels the previous toast first, so only the
 * newest one stays on screen.
 */
package com.melrero.dr.wallet.util;

import android.widget.Toast;

import com.melrero.dr.wallet.DrWalletApplication;

import java.lang.ref.WeakReference;

public class ToastHelper {
    /**
     * The toast is held weakly, so this field doesn't keep it alive; once it is collected, there
     * is nothing to cancel.
     */
    public static WeakReference<Toast> lastToast;

    public static void showResourceToast(int resId) {
        showToast(DrWalletApplication.getAppContext().getResources().getString(resId));
    }

    public static void showToast(String text) {
        if (lastToast != null && lastToast.get() != null) {
            lastToast.get().cancel();
            lastToast = null;
        }
        // Null or empty text only cancels the previous toast.
        if (text != null && text.length() != 0) {
            Toast toast = Toast.makeText(DrWalletApplication.getAppContext(), text, Toast.LENGTH_SHORT);
            lastToast = new WeakReference(toast);
            toast.show();
        }
    }
}
