/*
 * Hosts the zine section as a ViewPager of pages with a tab strip, creating the pages through the
 * child fragment manager. The selected page index is saved under "last_index" and used to reopen
 * the same page when the view is recreated.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.ZinePagerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.view.PagerSlidingTabStrip;
import com.melrero.dr.wallet.util.AnimationUtil;

public class ZineRootFragment extends BaseFragment {

    public ViewPager pager;
    public PagerSlidingTabStrip tabStrip;
    public ZinePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_zine, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        int index = 0;
        if (savedInstanceState != null) {
            // 以前の表示画面があれば、同じものを表示する
            index = savedInstanceState.getInt("last_index", 0);
        }
        // The restored index is given to the adapter and also passed to setCurrentItem below, so
        // both start on the same page.
        pagerAdapter = new ZinePagerAdapter(getChildFragmentManager(), index);
        pager.setAdapter(pagerAdapter);
        // Turns off ViewPager's own state saving, so the "last_index" value alone decides which
        // page shows after recreation.
        pager.setSaveEnabled(false);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        tabStrip.setViewPager(pager);
        // The page-change listener is set on the tab strip, which takes over listening to the
        // pager once setViewPager has run.
        tabStrip.setOnPageChangeListener(AnimationUtil.createPageListener(pager, pagerAdapter));
        pager.setCurrentItem(index);
        // Rebuilds the tabs after the adapter and the current item are in place.
        tabStrip.notifyDataSetChanged();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible page for onCreateView to restore.
        outState.putInt("last_index", pager.getCurrentItem());
    }
}
