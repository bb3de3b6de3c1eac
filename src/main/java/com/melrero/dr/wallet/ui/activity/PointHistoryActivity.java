/*
 * Hosts PointHistoryFragment, created without arguments, so the launching intent's extras are not
 * passed on.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.PointHistoryFragment;

/**
 * The points history.
 */
public class PointHistoryActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new PointHistoryFragment();
    }
}
