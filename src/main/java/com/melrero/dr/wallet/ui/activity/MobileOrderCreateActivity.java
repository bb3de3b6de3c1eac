package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.FragmentStatePagerAdapter;

import app.account.ui.ExpenseTabsAdapter;

/**
 * Input of a mobile-order expense: one expense tab whose shop is picked from the mobile-order
 * shops.
 */
public class MobileOrderCreateActivity extends InputActivity {
    @Override
    public FragmentStatePagerAdapter createPagerAdapter() {
        return new ExpenseTabsAdapter(getSupportFragmentManager());
    }

    @Override
    public int typeOf(int page) {
        return 4;
    }

    @Override
    public int pageOf(int type) {
        return 0;
    }
}
