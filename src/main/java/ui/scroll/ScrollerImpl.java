/*
 * Adapts an android OverScroller to ScrollerBase by forwarding fling, stop, position and status
 * calls. Only computeScrollOffset adds logic: while flingActive is set, it advances the scroller
 * one extra step and clears the flag before the step whose result it returns.
 */
package ui.scroll;

import android.content.Context;
import android.widget.OverScroller;

public class ScrollerImpl extends ScrollerBase {
    public final OverScroller scroller;
    /**
     * Consumed, and reset to false, by the next computeScrollOffset.
     */
    public boolean flingActive;

    public ScrollerImpl(Context context) {
        this.flingActive = false;
        this.scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        // The first step after a fling is computed twice: OverScroller's first result can be off.
        if (this.flingActive) {
            this.scroller.computeScrollOffset();
            this.flingActive = false;
        }
        return this.scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // overX and overY give OverScroller the distance it may overshoot past the min/max bounds.
        this.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        this.scroller.forceFinished(finished);
    }

    @Override
    public int getCurrentX() {
        return this.scroller.getCurrX();
    }

    @Override
    public int getCurrentY() {
        return this.scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return this.scroller.isFinished();
    }
}
