/*
 * Hosts the monthly analysis pages in a ViewPager. The starting month is the Serializable Calendar
 * under "calendar" in the arguments, or today when that key is absent. DateRange.indexOf turns it
 * into the page index given to RangedPagerAdapter, and the pager opens on the adapter's
 * startIndex. Each page is an AnalyzePage, a RangedCardFragment that lists its month's cards
 * through an EventItemAdapter bound to the page's own range.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.account.ui.AnalyzePagerAdapter;
import app.account.ui.EventItemAdapter;
import app.account.ui.RangedPagerAdapter;
import app.dashboard.AdSection;
import app.dashboard.MonthlyTotalsCardAdapter;
import app.dashboard.Section;
import app.dashboard.ShopRankingCardAdapter;
import app.dashboard.TrendCard;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.BannerAds;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Analysis history: one page per month (AnalyzePage), opening on the month of the argument
 * "calendar" or on the current one.
 */
public class AnalyzeRootFragment extends BaseFragment {
    public ViewPager viewPager;
    public AnalyzePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ViewPager itself, so the inflated view is cast and returned
        // directly.
        viewPager = (ViewPager) inflater.inflate(R.layout.fragment_analyze_root, container, false);
        Calendar date = Calendar.getInstance();
        if (getArguments() != null && getArguments().containsKey("calendar")) {
            // The value must be a Calendar; it replaces the current time only when the key exists.
            date = (Calendar) getArguments().getSerializable("calendar");
        }
        pagerAdapter = new RangedPagerAdapter(getActivity(), getChildFragmentManager(), AnalyzePage.class,
                DateRange.MONTHLY, DateRange.indexOf(date, DateRange.MONTHLY));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pagerAdapter.startIndex);
        viewPager.addOnPageChangeListener(AnimationUtil.createPageListener(viewPager, pagerAdapter));
        return viewPager;
    }

    /**
     * The cards of one month: its income, expense and net, spending per category against budget,
     * the top shops, and the analysis placement's ad (BannerAds.AdPlacement.ANALYZE_FRAGMENT).
     */
    public static class AnalyzePage extends RangedCardFragment {
        @Override
        public EventItemAdapter createAdapter() {
            EventItemAdapter adapter = new EventItemAdapter(getActivity());
            // getRange is the month this page was created for, so each page limits its cards to
            // one month.
            adapter.setSelectedDate(getRange());
            // The order of this list is the order of the cards on the page.
            adapter.setItems(Arrays.<Section>asList(new MonthlyTotalsCardAdapter(), new TrendCard(), new ShopRankingCardAdapter(), new AdSection(BannerAds.AdPlacement.ANALYZE_FRAGMENT)));
            return adapter;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.fragment_analyze_page;
        }
    }
}
