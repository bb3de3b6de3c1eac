/*
 * Hosts an AccountManageFragment whose arguments hold only the "open_aggregation" flag, copied
 * from the launching intent.
 */
package com.melrero.dr.wallet.ui.activity;


import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.AccountManageFragment;

public class AccountManageActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        Fragment fragment = new AccountManageFragment();
        Bundle bundle = new Bundle();
        // A missing extra reads as false, so the fragment always gets an explicit boolean under
        // this key.
        bundle.putBoolean("open_aggregation", getIntent().getBooleanExtra("open_aggregation", false));
        fragment.setArguments(bundle);
        return fragment;
    }
    
}
