/*
 * Hosts SearchFragment and hands it every extra of the launching intent as its arguments,
 * unchanged; with no extras, getExtras() returns null and the fragment gets none.
 */
package com.melrero.dr.wallet.ui.activity;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.ui.fragment.SearchFragment;

/**
 * Free-text and date-range search (SearchFragment); its extras, query and is_expense, are the fragment's arguments.
 */
public class SearchActivity extends FragmentHostActivity {

    @Override
    public Fragment getFragment() {
        Fragment fragment = new SearchFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
