/*
 * Shows a banner ad card whenever AppUtil.isEnabled is set. loadData returns a placeholder object
 * so that binding goes ahead, and bindData sets up the AdView with the placement given to the
 * constructor.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.BannerAds;
import com.melrero.dr.wallet.util.DateRange;
import com.google.android.gms.ads.AdView;

/**
 * 広告用セクション
 */
public class AdSection extends Section {
    /**
     * Placement passed to BannerAds each time the card binds.
     */
    public final BannerAds.AdPlacement adProvider;

    public AdSection(BannerAds.AdPlacement adProvider) {
        this.adProvider = adProvider;
    }

    @Override
    public boolean shouldShow() {
        return AppUtil.isEnabled;
    }

    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new AdViewHolder(inflater.inflate(R.layout.card_widget_ad, parent, false));
    }

    public class AdViewHolder extends CardViewHolder<Object> {
        public AdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.adView);
        }

        @Override
        public Object loadData(DateRange thisDateRange) {
            // The value is ignored by bindData; it only has to be present for binding to run.
            return new Object(); // dummy
        }

        @Override
        public void bindData(Object maybeNull) {
            BannerAds.setupBanner(context, adView, adProvider);
        }
    }
}
