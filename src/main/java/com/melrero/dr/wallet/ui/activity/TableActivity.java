/*
 * Hosts TableFragment, created without arguments, so the launching intent's extras are not passed
 * on.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.TableFragment;

/**
 * The period table (TableFragment).
 */
public class TableActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new TableFragment();
    }
}
