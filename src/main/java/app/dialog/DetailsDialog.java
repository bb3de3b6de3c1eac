package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melrero.dr.wallet.R;

/**
 * The "details" page of the login prompt: what signing up keeps safe. Going back reopens the
 * prompt with the same button set.
 */
public final class DetailsDialog extends DialogFragment {

    public static final Factory factory = new Factory();

    private final boolean loggedIn;

    public DetailsDialog(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.register)
                .setMessage(R.string.login_details)
                .setPositiveButton(R.string.back, (dialog, which) ->
                        LoginPromptDialog.factory.create(loggedIn).show(requireActivity().getSupportFragmentManager(), ""))
                .create();
    }

    public static final class Factory {

        public DetailsDialog create(boolean loggedIn) {
            return new DetailsDialog(loggedIn);
        }
    }
}
