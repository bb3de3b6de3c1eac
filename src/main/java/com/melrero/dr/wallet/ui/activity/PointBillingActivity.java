/*
 * Hosts PointBillingFragment, created without arguments, so the launching intent's extras are not
 * passed on.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.PointBillingFragment;

/**
 * Exchanging points for items.
 */
public class PointBillingActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new PointBillingFragment();
    }
}
