package com.melrero.dr.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of manual_login.
 */
public final class ManualLoginBinding implements ViewBinding {
    public final View rootView;
    public final EditText emailInput;
    public final EditText passwordInput;
    public final CheckBox showPasswordCheckBox;
    public final View loginButton;
    public final View registerButton;
    public final View forgotPasswordButton;
    public final View closeButton;
    public final View googleButton;

    private ManualLoginBinding(View rootView) {
        this.rootView = rootView;
        emailInput = rootView.findViewById(R.id.email_input);
        passwordInput = rootView.findViewById(R.id.password_input);
        showPasswordCheckBox = rootView.findViewById(R.id.show_password_check_box);
        loginButton = rootView.findViewById(R.id.login_button);
        registerButton = rootView.findViewById(R.id.register_button);
        forgotPasswordButton = rootView.findViewById(R.id.forgot_password_button);
        closeButton = rootView.findViewById(R.id.close_button);
        googleButton = rootView.findViewById(R.id.google_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ManualLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.manual_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ManualLoginBinding(root);
    }
}
