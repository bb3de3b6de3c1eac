package com.melrero.dr.wallet.ui.view;

import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.h_2;

public class SnappyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Ratio of the logarithms of 0.78 and 0.9, about 2.36.
     */
    public static float DECELERATION_RATIO = (float) (Math.log(0.78) / Math.log(0.9));

    public static double SCROLL_SPEED_SCALE = 0.84;

    @Override
    public void M1(RecyclerView recyclerView, RecyclerView.B_2 state, int position) {
        RecyclerView.A_2 smoothScroller = new h_2(recyclerView.getContext()) {
            @Override
            public PointF a(int targetPosition) {
                return SnappyLinearLayoutManager.this.d(targetPosition);
            }

            @Override
            public int z() {
                return -1;
            }

            @Override
            public int B() {
                return -1;
            }
        };
        smoothScroller.p(position);
        N1(smoothScroller);
    }

    protected SnappyLinearLayoutManager() {
        super(null);
    }
}
