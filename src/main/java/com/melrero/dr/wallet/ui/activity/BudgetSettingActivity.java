/*
 * Hosts a BudgetRootFragment and passes the launching intent's extras through as its arguments.
 */
package com.melrero.dr.wallet.ui.activity;


import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.BudgetRootFragment;

public class BudgetSettingActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        Fragment fragment = new BudgetRootFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

}
