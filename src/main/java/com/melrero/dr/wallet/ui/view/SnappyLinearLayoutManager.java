/*
 * Makes smooth scrolls stop with the target item's start edge lined up with the list's start edge,
 * in either orientation.
 */
package com.melrero.dr.wallet.ui.view;

import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class SnappyLinearLayoutManager extends LinearLayoutManager {

    public static float DECELERATION_RATIO = (float) (Math.log(0.78) / Math.log(0.9));

    public static double SCROLL_SPEED_SCALE = 0.84;

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroll direction comes from LinearLayoutManager's own computation.
                return SnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int getHorizontalSnapPreference() {
                // -1 is LinearSmoothScroller.SNAP_TO_START, which aligns the child's left or top
                // edge with the parent's.
                return -1;
            }

            @Override
            public int getVerticalSnapPreference() {
                return -1;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Protected, so only subclasses or this package can create one; the base receives a null
     * context.
     */
    protected SnappyLinearLayoutManager() {
        super(null);
    }
}
