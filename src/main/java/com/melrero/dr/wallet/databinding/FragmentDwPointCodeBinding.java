/*
 * Wraps an inflated view that holds a code input and a submit button. bind only looks them up by
 * id and performs no inflation.
 */
package com.melrero.dr.wallet.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of fragment_dw_point_code.
 */
public final class FragmentDwPointCodeBinding implements ViewBinding {
    public final View rootView;
    public final EditText codeInput;
    public final View submitButton;

    private FragmentDwPointCodeBinding(View rootView) {
        this.rootView = rootView;
        codeInput = rootView.findViewById(R.id.code_input);
        submitButton = rootView.findViewById(R.id.submit_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentDwPointCodeBinding bind(View view) {
        return new FragmentDwPointCodeBinding(view);
    }
}
