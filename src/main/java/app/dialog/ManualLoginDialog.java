/*
 * Email and password login dialog that can also register an account, open a password reset page or
 * hand off to Google sign-in. The forceLogin flag travels in the fragment arguments, is read back
 * in onCreate and decides in onCreateView which buttons appear. The dialog cannot be cancelled by
 * an outside touch or by back; the back key instead opens a LoginPromptDialog with the same flag.
 * While started it listens on the default EventBus, so a CloseDialogEvent posted elsewhere closes
 * it. Button actions are static helpers that receive the dialog and its binding.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.greenrobot.event.EventBus;
import com.melrero.dr.wallet.databinding.ManualLoginBinding;
import events.CloseDialogEvent;
import app.login.GoogleSignInHelper;
import app.login.LoginFlow;

import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.EmailValidator;
import com.melrero.dr.wallet.util.ToastHelper;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ManualLoginDialog extends DialogFragment {

    /**
     * Shared factory; its create(forceLogin) builds a dialog with the flag stored in the
     * arguments.
     */
    public static final Factory Companion = new Factory(null);

    /**
     * Copied from the arguments in onCreate; until then it is false whatever the constructor was
     * given.
     */
    public boolean forceLogin;

    /**
     * Used by the system to rebuild the dialog; onCreate reads the flag back from the arguments.
     */
    public ManualLoginDialog() {
    }

    public ManualLoginDialog(boolean forceLogin) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("forceLogin", forceLogin);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments were set, so a new
        // dialog must come from the boolean constructor or Factory.create.
        forceLogin = requireArguments().getBoolean("forceLogin");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // With both off, only the key listener below decides what back does, and the dialog stays
        // up until a button or a CloseDialogEvent dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> handleBackKey(this, dialogInterface, keyCode, keyEvent));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ManualLoginBinding dialogManualLoginBinding = ManualLoginBinding.inflate(inflater, viewGroup, false);

        // With forceLogin, the login and forgotten-password buttons are hidden and the close
        // button takes their place; without it, close is hidden.
        if (forceLogin) {
            dialogManualLoginBinding.loginButton.setVisibility(View.GONE);
            dialogManualLoginBinding.forgotPasswordButton.setVisibility(View.GONE);
            dialogManualLoginBinding.closeButton.setVisibility(View.VISIBLE);

            dialogManualLoginBinding.closeButton.setOnClickListener(view -> dismissDialog(this, view));
        } else {
            dialogManualLoginBinding.loginButton.setVisibility(View.VISIBLE);
            dialogManualLoginBinding.forgotPasswordButton.setVisibility(View.VISIBLE);
            dialogManualLoginBinding.closeButton.setVisibility(View.GONE);
        }

        dialogManualLoginBinding.showPasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordVisibilityChanged(dialogManualLoginBinding, buttonView, isChecked));

        // Login hands the text straight to LoginFlow.loginWithEmail, while register first passes
        // it through validateInput.
        dialogManualLoginBinding.loginButton.setOnClickListener(view -> performLogin(this, dialogManualLoginBinding, view));

        dialogManualLoginBinding.registerButton.setOnClickListener(view -> performRegister(this, dialogManualLoginBinding, view));

        dialogManualLoginBinding.forgotPasswordButton.setOnClickListener(view -> openPasswordReset(this, view));

        // Google sign-in's result comes back to the host activity's onActivityResult (request code 230).
        dialogManualLoginBinding.googleButton.setOnClickListener(view -> {
            dismissDialog(this, view);
            GoogleSignInHelper.INSTANCE.startSignIn(requireActivity());
        });
        return dialogManualLoginBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // DialogFragment listens for its own dialog's dismissal; clearing that here keeps the old
        // dialog's teardown from dismissing a retained fragment.
        if (getRetainInstance()) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setOnDismissListener(null);
            }
        }
        super.onDestroyView();
    }

    public final void onEvent(CloseDialogEvent event) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // greenrobot EventBus throws when a subscriber registers twice, so the check comes first;
        // paired with onStop, onEvent only fires while the dialog is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Checks run in order and only the first failure is toasted: a bad email stops before the
     * password is looked at. A 7-character password such as "abcdefg" fails and 8 characters pass.
     */
    public final boolean validateInput(ManualLoginBinding binding) {
        if (!EmailValidator.isValid(binding.emailInput.getText().toString())) {
            ToastHelper.showToast("正しいメールアドレスを入力してください");
            return false;
        } else if (binding.passwordInput.getText().length() < 8) {
            ToastHelper.showToast("パスワードは8文字以上にしてください");
            return false;
        } else {
            return true;
        }
    }

    public static boolean handleBackKey(ManualLoginDialog loginDialog, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only the back key is consumed. Its ACTION_DOWN returns true with no action and its
        // ACTION_UP opens the prompt, so one press opens one prompt while this dialog stays
        // showing.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) return true;

        LoginPromptDialog.factory.create(loginDialog.forceLogin).show(loginDialog.requireActivity().getSupportFragmentManager(), "");
        return true;
    }

    public static final class Factory {

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public Factory() {
        }

        public final ManualLoginDialog create(boolean forceLogin) {
            return new ManualLoginDialog(forceLogin);
        }
    }

    public static void dismissDialog(ManualLoginDialog loginDialog, View view) {
        // Dismisses the underlying Dialog, or does nothing when it has not been created yet.
        Dialog dialog = loginDialog.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void onPasswordVisibilityChanged(ManualLoginBinding binding, CompoundButton buttonView, boolean isChecked) {
        TextView textView = binding.passwordInput;
        int inputType;
        // Switches the field between two input types by the check state, then moves the cursor to
        // the end of the current text.
        if (isChecked) {
            inputType = 145;
        } else if (!isChecked) {
            inputType = 129;
        } else {
            throw new NoWhenBranchMatchedException();
        }

        textView.setInputType(inputType);
        binding.passwordInput.setSelection(binding.passwordInput.getText().length());
    }

    public static void performLogin(ManualLoginDialog loginDialog, ManualLoginBinding binding, View view) {
        FragmentActivity activity = loginDialog.requireActivity();

        LoginFlow.loginWithEmail(
                activity,
                binding.emailInput.getText().toString(),
                binding.passwordInput.getText().toString());
    }

    public static void performRegister(ManualLoginDialog loginDialog, ManualLoginBinding binding, View view) {
        // Stops with validateInput's toast when the email or password is rejected; otherwise
        // passes the raw text and the host activity to LoginFlow.loginOrConfirmTrial.
        if (!loginDialog.validateInput(binding)) return;

        FragmentActivity activity = loginDialog.requireActivity();

        LoginFlow.loginOrConfirmTrial(
                activity,
                binding.emailInput.getText().toString(),
                binding.passwordInput.getText().toString());
    }

    public static void openPasswordReset(ManualLoginDialog loginDialog, View view) {
        // Opens a fixed password-reset page through AppUtil.openUrl with the host activity.
        AppUtil.openUrl(loginDialog.requireActivity(), "https://www.service.example/users/password/new");
    }
}
