/*
 * Hosts the category tabs: a ViewPager fed by CategoryPagerAdapter and linked to a
 * PagerSlidingTabStrip, opening on the tab chosen by the is_expense argument.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.CategoryPagerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.view.PagerSlidingTabStrip;

/**
 * カテゴリ編集画面のトップタブフラグメント。
 */
public class CategoryManageRootFragment extends BaseFragment {

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_category_manage_root, container, false);
		ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
		pager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager()));
		// The pager does not save its own state, so on recreation the opening page again comes
		// from the arguments.
		pager.setSaveEnabled(false);
		
		PagerSlidingTabStrip ts = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        ts.setViewPager(pager);
        int position = 0;
        // Opens on page 1 only when is_expense is present and false; missing arguments or a
        // missing key give page 0.
        if (getArguments() != null && !getArguments().getBoolean("is_expense", true)) {
    		position = 1;
        }
        pager.setCurrentItem(position);
        ts.refreshTabs();
        return root;
	}
}
