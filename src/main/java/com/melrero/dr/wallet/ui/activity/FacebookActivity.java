package com.melrero.dr.wallet.ui.activity;

import android.net.Uri;
import android.os.Bundle;

import callback.ActionCallback;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.ShareUtil;

/**
 * Sharing the app on Facebook: opens Facebook's share page for the app's site, reports the share
 * for its points, then closes.
 */
public class FacebookActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.openUrl(this, "https://www.facebook.com/sharer/sharer.php?u="
                + Uri.encode(getString(R.string.share_url)));
        ShareUtil.shareForPoints(this, "facebook", new ActionCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });
    }
}
