/*
 * Builds one equal-width tab per adapter page inside a horizontal scroller and keeps it in step
 * with a ViewPager. setViewPager must come after the pager has its adapter, because it registers a
 * page listener and then reads the adapter to build the tabs. That listener copies the pager's
 * position and scroll offset into currentPosition and currentPositionOffset, which onDraw uses to
 * slide the indicator; it also marks the selected tab, scrolls it toward the centre, and forwards
 * every call to the listener given through setOnPageChangeListener.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs for a ViewPager, one per page, with an indicator under the current one that follows the
 * pager as it scrolls (the app's own fork of astuetz's PagerSlidingTabStrip). A tab shows the
 * adapter's icon if it is a PageIconProvider, and its title (PageTitleProvider, else getPageTitle).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface PageIconProvider {
        int getPageIconResId(int position);
    }

    public interface PageTitleProvider {
        String getPageTitleText(int position);
    }

    public final LinearLayout tabsContainer;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Page the indicator starts from, and how far (0 to 1) it has moved toward the next one; both
     * are written by the page listener and read by onDraw.
     */
    public int currentPosition;
    public float currentPositionOffset;
    public final Paint indicatorPaint = new Paint();
    public int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // Lets onDraw run so the indicator is painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 3 dp in pixels, e.g. 6 px at a density of 2.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                scrollToTab(position);
                invalidate();
                // The strip registers the pager listener itself, so an outside listener only hears
                // of page changes through this forwarding.
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentPositionOffset = 0f;
                refreshTabs();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Zero width with weight 1 gives every tab the same share of the strip.
            tabsContainer.addView(createTab(adapter, i), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        refreshTabs();
    }

    public View createTab(PagerAdapter adapter, final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setFocusable(true);
        if (adapter instanceof PageIconProvider) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(((PageIconProvider) adapter).getPageIconResId(position));
            tab.addView(icon);
        }
        // A PageTitleProvider title wins over getPageTitle; a null title leaves the tab with only
        // its icon, if any.
        CharSequence title = adapter instanceof PageTitleProvider
                ? ((PageTitleProvider) adapter).getPageTitleText(position) : adapter.getPageTitle(position);
        if (title != null) {
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setGravity(Gravity.CENTER);
            tab.addView(text);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the pager fires its listener, which updates the selection and the
                // indicator.
                pager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /** Marks the pager's current tab as selected and redraws the indicator. */
    public void refreshTabs() {
        // Reads the position from the pager itself, so the marked tab follows the pager's current
        // item.
        currentPosition = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == currentPosition);
        }
        scrollToTab(currentPosition);
        invalidate();
    }

    public void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: with a strip 1080 px wide and a 270 px tab at left 810, it scrolls
            // to 810 - 405 = 405.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // No tab at that position, as with an empty adapter, means no indicator.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentPositionOffset > 0f) {
            // Interpolates toward the next tab: current 0..270, next 270..540 and offset 0.5 give
            // 135..405.
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
