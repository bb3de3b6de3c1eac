/*
 * Wraps a card layout that has a banner image and a close button, and casts its root to
 * ConstraintLayout. inflate always inflates without attaching, using parent only for layout
 * params. It then adds the view to parent itself when asked.
 */
package com.melrero.dr.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of card_haagen_survey.
 */
public final class CardHaagenSurveyBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView bannerImage;
    public final View closeButton;

    private CardHaagenSurveyBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        bannerImage = rootView.findViewById(R.id.banner_image);
        closeButton = rootView.findViewById(R.id.close_button);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static CardHaagenSurveyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.card_haagen_survey, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return new CardHaagenSurveyBinding((ConstraintLayout) root);
    }
}
