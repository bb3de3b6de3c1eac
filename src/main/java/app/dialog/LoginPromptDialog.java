/*
 * Shows a welcome dialog that offers ways into the app: continuing as a trial user, skipping,
 * launching, Facebook sign-in, or the e-mail login dialog. A loggedIn flag travels in the fragment
 * arguments, is read back in onCreate, and chooses the texts and visible buttons in onCreateView.
 * While the dialog is started it is registered on the EventBus and closes itself on a LoginEvent,
 * and cancelling it finishes the host activity. Button clicks go to static handlers that receive
 * the dialog, and most of them dismiss it before starting the next step.
 */
package app.dialog;

import kotlin.Unit;

import com.melrero.dr.wallet.databinding.LoginPromptBinding;
import de.greenrobot.event.EventBus;
import events.LoginEvent;
import app.login.LoginFlow;
import app.login.FacebookLoginHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.MainActivity;

/**
 * ログイン案内を含んだダイアログ。
 *
 * キャンセルされた場合はActivityを終了する。
 */
public final class LoginPromptDialog extends DialogFragment {

    /**
     * A shared factory; newInstance goes through it, so every instance built that way carries the
     * loggedIn argument.
     */
    public static final Factory factory = new Factory();

    /**
     * trueの場合は「あとで」ボタンとキャンセルボタンを表示する。
     */
    private boolean loggedIn;

    /**
     * Used by the system to rebuild the dialog; onCreate reads the flag back from the arguments.
     */
    public LoginPromptDialog() {
    }

    /**
     * The flag goes into the arguments rather than only into a field, so it survives the system
     * recreating the fragment through the no-argument constructor.
     */
    public LoginPromptDialog(boolean loggedIn) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("loggedIn", loggedIn);
        setArguments(arguments);
    }

    public static LoginPromptDialog newInstance(boolean loggedIn) {
        return factory.create(loggedIn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set; instances built through this
        // constructor or the factory always have them.
        loggedIn = requireArguments().getBoolean("loggedIn");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Touching outside is disabled in onCreateDialog and the buttons call dismiss, so this
        // runs on a back press or an explicit cancel.
        requireActivity().finish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        Window window = result.getWindow();
        // getWindow can return null, so the title feature is requested only when a window exists.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoginPromptBinding binding =
                LoginPromptBinding.inflate(inflater, container, false);
        // With loggedIn true, the primary button becomes the skip action and the cancel button
        // appears; with false, the primary button starts a trial login.
        if (loggedIn) {
            binding.primaryButton.setText(getString(R.string.later));
            binding.primaryButton.setOnClickListener(v -> onSkipClick(this, v));
            binding.cancelButton.setVisibility(View.VISIBLE);
            binding.cancelButton.setOnClickListener(v -> onCancelClick(this, v));
            binding.titleText.setText(getString(R.string.welcome_first_title));
            binding.messageText.setText(getString(R.string.welcome_message2));
            // For a trial user the e-mail dialog only registers (ManualLoginDialog's forceLogin).
            binding.detailsButton.setText(getString(R.string.register_with_email));
        } else {
            binding.primaryButton.setText(getString(R.string.start_app));
            binding.primaryButton.setOnClickListener(v -> onContinueClick(this, v));
            binding.titleText.setText(getString(R.string.welcome_message1));
            binding.messageText.setText(getString(R.string.welcome_message_subtitle));
        }
        TextView footer = binding.footer;
        // Html.fromHtml with a flags argument exists from API 24 (N) onwards, so older devices use
        // the single-argument form.
        footer.setText(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? Html.fromHtml(
                                getResources().getString(R.string.welcome_to_android_footer),
                                Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(getResources().getString(R.string.welcome_to_android_footer)));
        // Without this movement method, links in the footer HTML would not respond to taps.
        footer.setMovementMethod(LinkMovementMethod.getInstance());
        binding.launchButton.setOnClickListener(v -> onLaunchClick(this, v));
        binding.oauthButton.setOnClickListener(v -> onOAuthLoginClick(this, v));
        binding.detailsButton.setOnClickListener(v -> onShowDetailsClick(this, v));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (getRetainInstance()) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.setOnDismissListener(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded because EventBus rejects registering the same subscriber twice.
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
     * EventBus delivers the LoginEvent to this method by its onEvent name, and any login closes
     * the prompt.
     */
    public void onEvent(LoginEvent event) {
        dismiss();
    }

    private static void onContinueClick(LoginPromptDialog m, View v) {
        // The trial login starts before the dialog is dismissed; the cast that follows expects the
        // host activity to be a MainActivity.
        LoginFlow.INSTANCE.trialLogin2(m.requireActivity());
        Dialog dialog = m.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        MainActivity activity = (MainActivity) m.getActivity();
        if (activity != null) {
            activity.W();
        }
    }

    private static void onCancelClick(LoginPromptDialog m, View v) {
        Dialog dialog = m.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onSkipClick(LoginPromptDialog m, View v) {
        LoginFlow.resetAndOpenMainWithFlag(m.requireActivity());
        Dialog dialog = m.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onLaunchClick(LoginPromptDialog m, View v) {
        Dialog dialog = m.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog is dismissed first, and then the activity is handed to LoginFlow.
        LoginFlow.resetAndOpenMain(m.requireActivity());
    }

    private static void onShowDetailsClick(LoginPromptDialog m, View v) {
        Dialog dialog = m.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        // loggedIn is passed on, and the new dialog uses the activity's fragment manager because
        // this fragment has just been dismissed.
        ManualLoginDialog.Companion.create(m.loggedIn).show(m.requireActivity().getSupportFragmentManager(), "");
    }

    private static void onOAuthLoginClick(LoginPromptDialog m, View v) {
        // The first lambda receives the access token and user id and starts the Facebook login
        // flow, and the second ignores the alert message; both return Unit as Kotlin function
        // types. This handler does not dismiss the dialog, and onEvent closes it if a LoginEvent
        // is posted.
        FacebookLoginHelper.INSTANCE.logIn(
                m.requireActivity(),
                (accessToken, userId) -> {
                    LoginFlow.INSTANCE.loginWithFacebook(m.requireActivity(), userId, accessToken);
                    return Unit.INSTANCE;
                },
                alertMessage -> Unit.INSTANCE);
    }

    /**
     * LoginPromptDialogを生成するFactory。
     */
    public static final class Factory {

        public Factory() {}

        /**
         * LoginPromptDialogインスタンスを生成する。
         *
         * @return 生成したインスタンス
         */
        public LoginPromptDialog create(boolean loggedIn) {
            return new LoginPromptDialog(loggedIn);
        }
    }
}
