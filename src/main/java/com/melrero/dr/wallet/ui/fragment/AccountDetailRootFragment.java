/*
 * Builds the page list before the adapter. A null entry comes first for the total assets, unless
 * credit_only is set, followed by each sorted account that passes the filter. The index of the
 * account matching account_id becomes the start page; it is given to both the adapter and the
 * pager. The tab strip forwards page changes to AnimationUtil's listener.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.view.PagerSlidingTabStrip;
import com.melrero.dr.wallet.util.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

import app.account.ui.AccountPagerAdapter;

/**
 * 口座詳細: one page per account under a tab strip, the total assets first, opened on the page of
 * `account_id`. With `credit_only` only the credit cards get a page.
 */
public class AccountDetailRootFragment extends BaseFragment {
    public ViewPager viewPager;
    public AccountPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_detail_root, container, false);
        // Without arguments an empty Bundle is used, so credit_only is false and account_id reads
        // as -1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean creditOnly = args.getBoolean("credit_only");
        List<Account> accounts = new ArrayList<>();
        if (!creditOnly) {
            accounts.add(null);
        }
        int position = 0;
        for (Account account : Account.findAllSorted()) {
            if (creditOnly && !account.isCreditCard()) {
                continue;
            }
            // Example: with the total first and accounts A and B, matching B gives position 2;
            // with credit_only there is no null entry, so every index is one lower.
            if (account.getId() == args.getInt("account_id", -1)) {
                position = accounts.size();
            }
            accounts.add(account);
        }
        adapter = new AccountPagerAdapter(getChildFragmentManager(), getActivity());
        adapter.setAccounts(accounts, position);
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // false makes the jump to the start page without the scroll animation.
        viewPager.setCurrentItem(position, false);
        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(AnimationUtil.createPageListener(viewPager, adapter));
        return view;
    }
}
