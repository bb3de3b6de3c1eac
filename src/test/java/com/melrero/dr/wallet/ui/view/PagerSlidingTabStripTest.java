/*
 * Builds a three-page ViewPager, attaches a PagerSlidingTabStrip and checks that selection follows
 * both ways: clicking a tab turns the pager, and turning the pager moves the selection, with only
 * the current tab selected.
 */
package com.melrero.dr.wallet.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    /**
     * A minimal adapter whose pages are bare views; implementing PageTitleProvider gives the strip
     * a title for each page: tab0, tab1 and tab2.
     */
    static class TitledAdapter extends PagerAdapter implements PagerSlidingTabStrip.PageTitleProvider {
        @Override public int getCount() { return 3; }
        /**
         * Pages are their own keys, because instantiateItem returns the added view itself.
         */
        @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        @Override public String getPageTitleText(int position) { return "tab" + position; }
    }

    @Test
    public void tabsFollowThePagerBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new TitledAdapter());
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        strip.setViewPager(pager);

        // setViewPager has already added one child per adapter page, and the first starts out
        // selected.
        ViewGroup tabs = strip.tabsContainer;
        assertEquals(3, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }
}
