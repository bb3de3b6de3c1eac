/*
 * Hosts ZineRootFragment, created without arguments, so the launching intent's extras are not
 * passed on.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.ZineRootFragment;

/**
 * The articles, a tab per category.
 */
public class ZineActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new ZineRootFragment();
    }
}
