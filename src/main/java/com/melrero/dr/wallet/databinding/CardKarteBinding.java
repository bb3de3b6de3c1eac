/*
 * Wraps a card layout with title, body and link texts and a close button, and casts its root to
 * CardView. inflate uses parent for layout params, so they still apply, and attaches the card only
 * when attachToParent is true.
 */
package com.melrero.dr.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of card_karte.
 */
public final class CardKarteBinding implements ViewBinding {
    public final CardView rootView;
    public final TextView titleText;
    public final TextView bodyText;
    public final TextView linkText;
    public final View closeButton;

    private CardKarteBinding(CardView rootView) {
        this.rootView = rootView;
        titleText = rootView.findViewById(R.id.title_text);
        bodyText = rootView.findViewById(R.id.body_text);
        linkText = rootView.findViewById(R.id.link_text);
        closeButton = rootView.findViewById(R.id.close_button);
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    public static CardKarteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.card_karte, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return new CardKarteBinding((CardView) root);
    }
}
