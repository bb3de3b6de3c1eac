/*
 * Finds the fields of an already inflated form: a title, a description text and image, an error
 * text, an apply button and four number inputs. bind only wraps the given view, so the fragment
 * must inflate it first. Each field is null if its id is missing from the layout.
 */
package com.melrero.dr.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.melrero.dr.wallet.R;

/**
 * View binding of fragment_convert_to_waon_nanaco.
 */
public final class FragmentConvertToWaonNanacoBinding implements ViewBinding {
    public final View rootView;
    public final TextView titleText;
    public final TextView descriptionText;
    public final ImageView descriptionImage;
    public final TextView errorText;
    public final Button applyButton;
    /**
     * Four separate TextInputEditText fields, found by number_field1 through number_field4.
     */
    public final TextInputEditText numberField1;
    public final TextInputEditText numberField2;
    public final TextInputEditText numberField3;
    public final TextInputEditText numberField4;

    private FragmentConvertToWaonNanacoBinding(View rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.title_text);
        descriptionText = rootView.findViewById(R.id.description_text);
        descriptionImage = rootView.findViewById(R.id.description_image);
        errorText = rootView.findViewById(R.id.error_text);
        applyButton = rootView.findViewById(R.id.apply_button);
        numberField1 = rootView.findViewById(R.id.number_field1);
        numberField2 = rootView.findViewById(R.id.number_field2);
        numberField3 = rootView.findViewById(R.id.number_field3);
        numberField4 = rootView.findViewById(R.id.number_field4);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentConvertToWaonNanacoBinding bind(View view) {
        return new FragmentConvertToWaonNanacoBinding(view);
    }
}
