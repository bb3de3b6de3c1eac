/*
 * Shows budgets as a swipeable pager whose pages are BudgetSettingFragment instances built by
 * RangedPagerAdapter with range kind 2. The opening page comes from a saved "current_item" if
 * there is one, else from the "transacted_at" argument date, else from today. onSaveInstanceState
 * writes the shown page back under that same key.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.AnalyzePagerAdapter;
import app.account.ui.RangedPagerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Calendar;

public class BudgetRootFragment extends BaseFragment {
    public ViewPager viewPager;
    public AnalyzePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_budget_root, container, false);
        Calendar date = Calendar.getInstance();
        if (getArguments() != null && getArguments().containsKey("transacted_at")) {
            date = (Calendar) getArguments().getSerializable("transacted_at");
        }
        int dateIndex = DateRange.indexOf(date, 2);
        // A saved position wins over the argument date, and a saved bundle that lacks the key
        // falls back to dateIndex.
        int currentItem = savedInstanceState != null ? savedInstanceState.getInt("current_item", dateIndex) : dateIndex;

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        pagerAdapter = new RangedPagerAdapter(
            getActivity(), getFragmentManager(), BudgetSettingFragment.class, 2, currentItem);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pagerAdapter.startIndex);

        viewPager.setOnPageChangeListener(AnimationUtil.createPageListener(viewPager, pagerAdapter));
        // With the pager's own state saving turned off, the page survives recreation only through
        // the "current_item" value this fragment stores.
        viewPager.setSaveEnabled(false);
        // Keeps two pages on each side of the current one alive, so neighbouring budget pages are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);

        // customize tab appearance
        PagerTabStrip tabStrip = (PagerTabStrip) viewPager.getChildAt(0);
        tabStrip.setTabIndicatorColor(getResources().getColor(R.color.color_red));
        tabStrip.setDrawFullUnderline(true);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_item", viewPager.getCurrentItem());
    }
}
