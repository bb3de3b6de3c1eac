/*
 * Controls an ad banner that can collapse and expand, with a button that opens billing and bottom
 * margins on the content views that leave room for it. The constructor looks up the views, wires
 * the toggle and billing buttons and calls toggle once, so the banner starts expanded. It then
 * sets the margins from the monthly premium flag. If the user has premium, the ad container is
 * hidden and only the default padding is applied. Exceptions raised during setup or while toggling
 * are caught inside this class.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.BillingActivity;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * 広告バナーの制御クラス
 */
public class AdBannerHolder {

    public Context context;

    public ViewGroup adContainer;
    public AdView adView;
    public ViewGroup toggleButton;
    public ViewGroup openButton;
    public ImageView toggleIcon;
    public TextView toggleLabel;

    /**
     * True while the ad view is shown and the open button hidden; toggle flips it.
     */
    public boolean expanded;

    /**
     * rootView must contain the adContainer, toggleButton, icon, label, ad_view and openButton
     * ids. Each view in paddingViewList must use MarginLayoutParams.
     */
    public AdBannerHolder(final Context context,
                          View rootView,
                          List<ViewGroup> paddingViewList,
                          int defaultPadding,
                          BannerAds.AdPlacement adPlacement) {

        try {

            this.context = context;
            // Starts false so that the toggle call below switches the banner to its expanded
            // state.
            this.expanded = false;

            // Get objects to use
            this.adContainer = (ViewGroup) rootView.findViewById(R.id.adContainer);
            this.toggleButton = (ViewGroup) rootView.findViewById(R.id.toggleButton);
            this.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
            this.toggleIcon = (ImageView) rootView.findViewById(R.id.icon);
            this.toggleLabel = (TextView) rootView.findViewById(R.id.label);
            this.adView = (AdView) rootView.findViewById(R.id.ad_view);
            this.openButton = (ViewGroup) rootView.findViewById(R.id.openButton);
            this.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the billing flow from the stored context.
                    BillingActivity.launcher.startBilling(context);
                }
            });

            // Because expanded was just set to false, this shows the ad view with the close icon
            // and label and hides the open button.
            this.toggle();

            // 課金済みなら広告分の余白を付けない
            if (PrefStore.isMonthlyPremium.get()) {
                // Premium users get only defaultPadding and a hidden ad container.
                updateLayoutMargins(false, paddingViewList, defaultPadding);
            } else {
                updateLayoutMargins(true, paddingViewList, defaultPadding);
            }

        } catch (Exception E) {
            E.toString();
        }

    }

    /**
     * Replaces all four margins of each view: left, top and right become 0 and only the bottom is
     * set. The container visibility is changed inside the loop, so an empty list leaves it as it
     * was.
     */
    public void updateLayoutMargins(Boolean showAd, List<ViewGroup> paddingViewList, int defaultPadding) {
        for (int i = 0, n = paddingViewList.size(); i < n; i++) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) paddingViewList.get(i).getLayoutParams();
            // With an ad, the bottom margin is the banner_ad_height dimension in pixels plus
            // defaultPadding; without one, it is defaultPadding alone.
            if (showAd) {
                this.adContainer.setVisibility(View.VISIBLE);
                // 広告分のpadding追加
                params.setMargins(0, 0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.banner_ad_height) + defaultPadding);
            } else {
                this.adContainer.setVisibility(View.GONE);
                params.setMargins(0, 0, 0, defaultPadding);
            }
            paddingViewList.get(i).setLayoutParams(params);
        }
    }

    /**
     * Switches between the two states. Expanded shows the ad with a close icon and the
     * advert_close label. Collapsed hides the ad, shows the revert icon and the advert_open label,
     * and shows the open button.
     */
    public void toggle() {
        try {
            if (!this.expanded) {
                this.expanded = true;
                this.toggleIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.ic_menu_close_clear_cancel, null));
                this.toggleLabel.setText(context.getString(R.string.advert_close));
                this.adView.setVisibility(View.VISIBLE);
                this.openButton.setVisibility(View.GONE);
            } else if (this.expanded) {
                this.expanded = false;
                this.toggleIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), android.R.drawable.ic_menu_revert, null));
                this.toggleLabel.setText(context.getString(R.string.advert_open));
                this.adView.setVisibility(View.GONE);
                this.openButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception E) {
        }
    }

}
