/*
 * Builds one settings row holding a title, a description, a value text and a check box, each found
 * by id after inflating. inflate takes parent for layout params and adds the row only when
 * attachToParent is true.
 */
package com.melrero.dr.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of listitem_preference.
 */
public final class ListitemPreferenceBinding implements ViewBinding {
    public final View rootView;
    public final TextView title;
    public final TextView description;
    public final TextView text;
    public final CheckBox check;

    private ListitemPreferenceBinding(View rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        description = rootView.findViewById(R.id.description);
        text = rootView.findViewById(R.id.text);
        check = rootView.findViewById(R.id.check);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ListitemPreferenceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.listitem_preference, parent, false);
        // Pass false for a RecyclerView, which attaches its rows itself; parent must be non-null
        // when this is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return new ListitemPreferenceBinding(root);
    }
}
