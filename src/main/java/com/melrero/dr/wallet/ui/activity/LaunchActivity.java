package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;

import com.melrero.dr.wallet.util.AlarmScheduler;
import com.melrero.dr.wallet.util.BannerAds;

/**
 * Base of the launcher: starts the app's background services and keeps the banner ads in step
 * with its lifecycle (BannerAds shows them only while it is resumed, Activity.isResumed).
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restartServices();
    }

    /**
     * Sets the hourly alarm that drives the daily reminder again (also after a login).
     */
    public void restartServices() {
        AlarmScheduler.scheduleHourly(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BannerAds.resumeBanners(this);
    }

    @Override
    protected void onPause() {
        BannerAds.pauseBanners(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BannerAds.destroyBanners(this);
        super.onDestroy();
    }
}
