package com.melrero.dr.wallet.ui.activity;


import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.DebtFragment;

/**
 * The credit-card debt screen (DebtFragment), opened from a credit card's row of the account list.
 */
public class DebtActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        return new DebtFragment();
    }
}
