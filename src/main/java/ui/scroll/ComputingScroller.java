/*
 * Variant of ScrollerImpl whose step goes straight to the OverScroller, without the parent's extra
 * first step after a fling.
 */
package ui.scroll;

import android.content.Context;

public class ComputingScroller extends ScrollerImpl {
    public ComputingScroller(Context context) {
        super(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return this.scroller.computeScrollOffset();
    }
}
