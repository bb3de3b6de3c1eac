/*
 * Hosts OfferFragment, created without arguments, so the launching intent's extras are not passed
 * on.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.OfferFragment;

/**
 * Offers and campaigns, with the points balance.
 */
public class OfferActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new OfferFragment();
    }
}
