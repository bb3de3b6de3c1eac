package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.DwPointCodeFragment;

/**
 * Entering a point campaign code.
 */
public class DwPointCodeActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new DwPointCodeFragment();
    }
}
