/*
 * Builds and shows themed dialogs. createBuilder yields a TintedAlertBuilder on DialogTheme, which
 * colours titles with dialog_title and tints the platform title divider once shown;
 * showCustomDialog and showViewDialog inflate a layout into such a builder, create the dialog,
 * pass view and dialog to a DialogCallback, and only then call show(). TitledDatePickerDialog
 * applies the same title and divider tinting to a date picker. showBackgroundProgress shows a
 * spinner while a Runnable runs on an AsyncTask worker thread, then dismisses it and runs a finish
 * Runnable on the main thread.
 */
package com.melrero.dr.wallet.util;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import com.melrero.dr.wallet.R;

public class Dialogs {

    /**
     * 汎用カスタムダイアログ表示メソッド
     * 
     * @param context コンテキスト
     * @param layoutResourceId View(inflateの対象)
     * @param customizer DialogBuilderの形を定義
     * @param listener 表示前にビューとダイアログを受け取る(null可)
     * @return show()済みダイアログ
     */
    public static AlertDialog showCustomDialog(Context context, int layoutResourceId, final DialogCustomizer customizer, final DialogCallback listener) {
        // 1. レイアウトをロード
        // 2. 色付きダイアログビルダーを作成
        // 3. カスタムをビルダーにセット
        // 4. 表示前にリスナーへビューとダイアログを渡す
        // 5. ダイアログを表示

        final View viewRoot = View.inflate(context, layoutResourceId, null);
        // The customizer receives a builder that already holds the inflated view, and the builder
        // it returns is the one created, so it must not return null; unlike listener, customizer
        // itself must be non-null.
        final AlertDialog.Builder alertBuilder = customizer.customize(Dialogs.createBuilder(context).setView(viewRoot));
        final AlertDialog dialog = alertBuilder.create();

        // The listener runs after create() but before show(), so it can find views and attach
        // handlers while the dialog is not yet visible.
        if (listener != null) {
            listener.onDialogReady(viewRoot, dialog);
        }
        dialog.show();
        return dialog;
    }

    /**
     * レイアウトを読み込んだダイアログを表示する.
     * 
     * @param context      コンテキスト
     * @param layoutId     layoutId
     * @param listener     表示前にビューとダイアログを受け取る(null可)
     * @return show()済みダイアログ
     */
    public static AlertDialog showViewDialog(Context context, int layoutId, final DialogCallback listener) {
        final View viewRoot = View.inflate(context, layoutId, null);
        // Same sequence as showCustomDialog without a customizer step.
        final AlertDialog.Builder alertBuilder = createBuilder(context).setView(viewRoot);

        final AlertDialog dialog = alertBuilder.create();

        if (listener != null) {
            listener.onDialogReady(viewRoot, dialog);
        }
        dialog.show();
        return dialog;
    }

    public interface DialogCustomizer {
        AlertDialog.Builder customize(AlertDialog.Builder builder);
    }

    public interface DialogCallback {
        void onDialogReady(View root, AlertDialog dialog);
    }

    public interface ViewInitializer {
        void initView(View root);
    }

    public static AlertDialog.Builder createBuilder(Context context) {
        return new TintedAlertBuilder(context, R.style.DialogTheme);
    }

    /**
     * The initializer sees the inflated view before it is attached to the builder; null skips that
     * step.
     */
    public static AlertDialog.Builder createInflatedBuilder(Context context, int layout, ViewInitializer initializer) {
        View view = View.inflate(context, layout, null);
        if (initializer != null) {
            initializer.initView(view);
        }
        return Dialogs.createBuilder(context).setView(view);

    }

    public static class TintedAlertBuilder extends AlertDialog.Builder {
        public Context context;

        /**
         * Records the last value passed to setCancelable so callers can read it back; it starts
         * true.
         */
        public Boolean cancelable = true;

        public TintedAlertBuilder(Context c, int themeResId) {
            super(c, themeResId);
            context = c;
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            this.cancelable = cancelable;
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            SpanBuilder sb = new SpanBuilder();
            // The title text is wrapped in a span coloured with dialog_title before the platform
            // sets it.
            sb.openSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dialog_title)));
            sb.appendText(title);
            return super.setTitle(sb.build());
        }

        @Override
        public AlertDialog show() {
            final AlertDialog dialog = super.show();
            // The divider id is resolved by name at run time; when no such view is found the tint
            // is skipped.
            final int titleDividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            final View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getContext().getResources().getColor(R.color.dialog_title));
            }
            return dialog;
        }
    }

    public static DatePickerDialog createDatePicker(FragmentActivity activity, Calendar initCal, DatePickerDialog.OnDateSetListener listener) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes through
        // unchanged: March gives 2.
        return new TitledDatePickerDialog(activity, listener, initCal.get(Calendar.YEAR), initCal.get(Calendar.MONTH), initCal.get(Calendar.DAY_OF_MONTH));
    }

    public static class TitledDatePickerDialog extends DatePickerDialog {
        public TitledDatePickerDialog(FragmentActivity context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
            super(context, R.style.DatePickerTheme, listener, year, month, dayOfMonth);
        }

        @Override
        public void setTitle(CharSequence title) {
            SpanBuilder sb = new SpanBuilder();
            sb.openSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dialog_title)));
            sb.appendText(title);
            sb.closeSpan();
            super.setTitle(sb.build());
        }

        @Override
        public void show() {
            super.show();
            final int titleDividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            final View titleDivider = findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(getContext().getResources().getColor(R.color.dialog_title));
            }
        }
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        // A cancelable spinner on the Holo light theme; the user can dismiss it while work
        // continues.
        ProgressDialog progress = new ProgressDialog(context, android.app.AlertDialog.THEME_HOLO_LIGHT);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(message);
        progress.setCancelable(true);
        return progress;
    }

    public static ProgressDialog showBackgroundProgress(Context context, String message, final Runnable background, final Runnable finish) {
        final ProgressDialog progress = createProgressDialog(context, message);
        // Shown before the task starts, so it is visible for the whole background run.
        progress.show();

        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                // Runs on a worker thread, so background must not touch views.
                background.run();
                return null;
            }

            @Override
            public void onCancelled(Object result) {
                // On cancellation the dialog is closed but finish is not run.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                // The dialog may already be gone because the user cancelled it, and cancelling the
                // dialog does not stop the task, so finish still runs.
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                if (finish != null) {
                    finish.run();
                }
            }
        }
        );

        // The returned dialog is already showing; dismissing it does not stop the background task.
        return progress;
    }
}
