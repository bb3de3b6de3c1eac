/*
 * Builds one list row with a title, a description and a text view used as a button. inflate takes
 * parent for layout params and adds the row only when attachToParent is true. The root is kept as
 * a plain View.
 */
package com.melrero.dr.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of listitem_point_billing.
 */
public final class ListitemPointBillingBinding implements ViewBinding {
    public final View rootView;
    public final TextView title;
    public final TextView description;
    public final TextView btn;

    private ListitemPointBillingBinding(View rootView) {
        this.rootView = rootView;
        title = rootView.findViewById(R.id.title);
        description = rootView.findViewById(R.id.description);
        btn = rootView.findViewById(R.id.btn);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ListitemPointBillingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.listitem_point_billing, parent, false);
        // Pass false for a RecyclerView, which attaches its rows itself.
        if (attachToParent) {
            parent.addView(root);
        }
        return new ListitemPointBillingBinding(root);
    }
}
