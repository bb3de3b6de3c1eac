/*
 * Displays one tutorial page whose content comes from a TUTORIAL constant passed in the "tutorial"
 * argument. onCreateView inflates the page and reads the constant. refresh then fills the image,
 * title and description from the constant's resource ids. While the image is still invisible,
 * refresh fades the three views in one after another, and each refresh logs the page as the
 * current analytics screen.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.AnimationUtil;

public class TutorialFragment extends ScrollableFragment {
    public TUTORIAL tutorial;
    public ImageView imageView;
    public TextView titleView;
    public TextView descriptionView;

    @Override
    public void refresh() {
        // Content is set before any fade starts, so the views fade in already showing their final
        // text and image.
        imageView.setImageDrawable(getResources().getDrawable(tutorial.image));
        titleView.setText(tutorial.title);
        descriptionView.setText(tutorial.description);
        // The staggered fade runs only while the image is INVISIBLE: the title starts at 10 ms,
        // the description at 100 ms and the image at 200 ms, fading for 150, 150 and 200 ms, all
        // posted on imageView's message queue.
        if(imageView.getVisibility() == View.INVISIBLE){
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtil.fadeInFor(titleView, 150);
                }
            }, 10);

            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtil.fadeInFor(descriptionView, 150);
                }
            }, 100);

            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtil.fadeInFor(imageView, 200);
                }
            }, 200);
        }

        // The constant's name, such as "WELCOME", is used as the screen name on every refresh.
        AnalyticsLogger.setCurrentScreen(requireActivity(), tutorial.name());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_tutorial_item, container, false);
        imageView = (ImageView)v.findViewById(R.id.tutorial_image);
        titleView = (TextView)v.findViewById(R.id.title);
        descriptionView = (TextView)v.findViewById(R.id.description);
        // The argument must hold a TUTORIAL, since refresh reads its resource ids without a null
        // check.
        tutorial = (TUTORIAL)getArguments().getSerializable("tutorial");
        return v;
    }

    @Override
    public void clear() {

    }

    /**
     * Each constant bundles the string and drawable resource ids for one tutorial page.
     */
    public enum TUTORIAL{

        WELCOME(R.string.tutorial_welcome, R.string.tutorial_welcom_text, R.drawable.tutorial_ribbon),
        RECEIPT(R.string.tutorial_receipt_title, R.string.tutorial_receipt_text, R.drawable.tutorial_garcon),
        ANALYZE(R.string.tutorial_analyze_title, R.string.tutorial_analyze_text, R.drawable.tutorial_lamp),
        AGGREGATION(R.string.tutorial_aggregation_title, R.string.tutorial_aggregation_text, R.drawable.tutorial_calc),
        SECURITY(R.string.tutorial_security_title, R.string.tutorial_security_text, R.drawable.tutorial_enigma);


        public final int image;
        public final int title;
        public final int description;

        /**
         * Parameters come in the order title, description, image to match the constant
         * declarations, not the order the fields are declared.
         */
        private TUTORIAL(int title, int description, int image) {
            this.title = title;
            this.description = description;
            this.image = image;
        }

    }

}
