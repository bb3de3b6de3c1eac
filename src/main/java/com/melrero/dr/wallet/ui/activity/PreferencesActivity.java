/*
 * Hosts PreferencesFragment, created without arguments, so the intent's extras are not passed on.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.PreferencesFragment;

/**
 * Advanced settings.
 */
public class PreferencesActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new PreferencesFragment();
    }
}
