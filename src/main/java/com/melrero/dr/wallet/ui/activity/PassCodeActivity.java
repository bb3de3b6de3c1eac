/*
 * A four-digit passcode screen whose mode is read from the intent's register and lock extras on
 * every call. Each OK tap goes through onEntered, which first clears the field. Outside register
 * mode, onEntered checks the code against PrefStore.passCode. In register mode, it keeps the first
 * entry in firstEntry and compares the second entry with it.
 */
package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.ToastHelper;

/**
 * Passcode lock setting. With "register" a new passcode is entered twice and kept in
 * PrefStore.passCode; with "clear" the current one is entered to remove it; with "lock" (the
 * launcher, while a passcode is set) the current one lets the user in, and Back leaves the app
 * with the lock still up.
 */
public class PassCodeActivity extends BaseActivity {
    public TextView messageView;
    public EditText input;
    /** The first entry while registering; null until it is made. */
    public String firstEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_code);
        messageView = (TextView) findViewById(R.id.pass_code_message);
        input = (EditText) findViewById(R.id.pass_code_input);
        // Every mode except register asks for the current code, including lock and clear.
        messageView.setText(isRegister() ? R.string.pass_code_new : R.string.pass_code_current);
        findViewById(R.id.pass_code_ok).setOnClickListener(v -> onEntered(input.getText().toString()));
    }

    public boolean isRegister() {
        return getIntent().getBooleanExtra("register", false);
    }

    public boolean isLock() {
        return getIntent().getBooleanExtra("lock", false);
    }

    @Override
    public void onBackPressed() {
        if (isLock()) {
            // The task goes to the background instead of this screen finishing, so the lock is
            // still in front when the app returns.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    public void onEntered(String code) {
        // The field is emptied before any check, so every entry, right or wrong, must be typed
        // again in full.
        input.setText("");
        // Length is checked first in every mode: entering 123 shows only the length toast and
        // leaves firstEntry as it was.
        if (code.length() != 4) {
            ToastHelper.showResourceToast(R.string.pass_code_length);
        } else if (!isRegister()) {
            if (code.equals(PrefStore.passCode.get())) {
                // A matching code removes the passcode only outside lock mode; in lock mode it
                // just closes the screen.
                if (!isLock()) {
                    PrefStore.passCode.remove();
                    ToastHelper.showResourceToast(R.string.pass_code_cleared);
                }
                finish();
            } else {
                ToastHelper.showResourceToast(R.string.pass_code_wrong);
            }
        } else if (firstEntry == null) {
            firstEntry = code;
            messageView.setText(R.string.pass_code_again);
        } else if (firstEntry.equals(code)) {
            PrefStore.passCode.put(code);
            ToastHelper.showResourceToast(R.string.pass_code_registered);
            finish();
        } else {
            // A mismatch restarts registration, so the next entry is taken as a new first entry
            // rather than compared again.
            firstEntry = null;
            messageView.setText(R.string.pass_code_new);
            ToastHelper.showResourceToast(R.string.pass_code_mismatch);
        }
    }
}
