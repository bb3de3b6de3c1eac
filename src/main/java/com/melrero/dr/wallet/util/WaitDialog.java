/*
 * Builds in code a small cancelable dialog with an indeterminate spinner beside a waiting message,
 * shows it, then resizes its window to wrap its content and marks the window not touchable.
 */
package com.melrero.dr.wallet.util;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

public final class WaitDialog {
    public static final AlertDialog createWaitDialog(FragmentActivity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // setPadding takes pixels, so the 30 is raw pixels and its visible size varies with screen
        // density.
        layout.setPadding(30, 30, 30, 30);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        // The 30-pixel right padding separates the spinner from the text.
        progressBar.setPadding(0, 0, 30, 0);
        // The spinner reuses the layout's own LayoutParams instance, so changing one changes both.
        progressBar.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParam.gravity = Gravity.CENTER;

        TextView tvText = new TextView(activity);
        tvText.setText("しばらくお待ちください");
        // setTextSize with one argument is in sp.
        tvText.setTextSize(14);
        tvText.setLayoutParams(textParam);

        layout.addView(progressBar);
        layout.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        // Shown before the window is adjusted; the current attributes are copied and only width
        // and height are set to WRAP_CONTENT.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams1 = new WindowManager.LayoutParams();
            Window window2 = dialog.getWindow();
            layoutParams1.copyFrom(window2 != null ? window2.getAttributes() : null);
            layoutParams1.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams1.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Window window3 = dialog.getWindow();
            if (window3 != null) {
                window3.setAttributes(layoutParams1);
            }
            // FLAG_NOT_TOUCHABLE lets touches pass to the window behind, so the dialog cannot be
            // dismissed by tapping it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        // Returned already showing; the caller must dismiss it.
        return dialog;
    }
}
