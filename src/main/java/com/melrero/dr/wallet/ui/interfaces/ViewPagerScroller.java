/*
 * Callback through which a page asks its activity's pager to switch pages.
 */
package com.melrero.dr.wallet.ui.interfaces;

/**
 * An activity with a pager that its pages can move to another page.
 */
public interface ViewPagerScroller {
    void scrollToPage(int page);
}
