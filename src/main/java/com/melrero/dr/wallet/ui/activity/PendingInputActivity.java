/*
 * Hosts PendingInputFragment, created without arguments, so nothing from the launching intent
 * reaches it.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.PendingInputFragment;

/** The synced entries waiting for review of their category or transfer. */
public class PendingInputActivity extends FragmentHostActivity {
    @Override
    public Fragment getFragment() {
        return new PendingInputFragment();
    }
}
