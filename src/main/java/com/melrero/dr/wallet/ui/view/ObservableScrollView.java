/*
 * Forwards each change in the scroll view's position to one optional listener. It passes itself
 * with the new and old x and y offsets, after the superclass has handled the change.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view observable for the methods called after its scroll-x/y changes.
 *
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrolled(ScrollView view, int x, int y, int oldX, int oldY);
    }

    private ScrollListener scrollListener = null;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrolled(this, l, t, oldl, oldt);
    }

    /**
     * Only one listener is held, so setting a new one replaces the old one, and passing null stops
     * notifications.
     */
    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }
}
