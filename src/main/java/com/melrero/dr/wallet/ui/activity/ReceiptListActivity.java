/*
 * Hosts ReceiptListFragment and hands it every extra of the launching intent as its arguments, so
 * the fragment reads its list setting from them.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.ReceiptListFragment;

/**
 * Receipts and transfers matching the extra receipt_list_setting (ReceiptListFragment).
 */
public class ReceiptListActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        Fragment fragment = new ReceiptListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
