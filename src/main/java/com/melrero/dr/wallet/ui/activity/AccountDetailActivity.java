/*
 * Hosts an AccountDetailRootFragment and gives it the launching intent's extras, unchanged, as its
 * arguments.
 */
package com.melrero.dr.wallet.ui.activity;


import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.AccountDetailRootFragment;

public class AccountDetailActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        Fragment fragment = new AccountDetailRootFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

}
