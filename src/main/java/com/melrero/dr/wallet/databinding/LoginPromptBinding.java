/*
 * Builds the login prompt view and finds its parts by id: a primary and a cancel button, the
 * title, message and footer texts, and the launch, oauth and details buttons. Buttons typed as
 * TextView allow their labels to be set, while the plain View buttons are enough for click
 * listeners.
 */
package com.melrero.dr.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of login_prompt.
 */
public final class LoginPromptBinding implements ViewBinding {
    public final View rootView;
    public final TextView primaryButton;
    public final View cancelButton;
    public final TextView titleText;
    public final TextView messageText;
    public final TextView footer;
    public final View launchButton;
    public final View oauthButton;
    public final TextView detailsButton;

    private LoginPromptBinding(View rootView) {
        this.rootView = rootView;
        primaryButton = rootView.findViewById(R.id.primary_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        titleText = rootView.findViewById(R.id.title_text);
        messageText = rootView.findViewById(R.id.message_text);
        footer = rootView.findViewById(R.id.footer);
        launchButton = rootView.findViewById(R.id.launch_button);
        oauthButton = rootView.findViewById(R.id.oauth_button);
        detailsButton = rootView.findViewById(R.id.details_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LoginPromptBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent so its layout params apply, and attached only below when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.login_prompt, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return new LoginPromptBinding(root);
    }
}
