/*
 * Keeps one angle per category balance in sweeps, computed by refresh from the summary, and onDraw
 * lays them end to end from the top, with the selected slice at full opacity. A tap converts its
 * position to an angle and walks the same cumulative angles to find the slice, toggling selected.
 * Unless compact, a white disc cuts the pie into a ring and the centre shows either the total or
 * the selected category's name and amount.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.receipt.CategoryBalance;
import app.receipt.CategoryBalanceSummary;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.StringUtil;

/**
 * Ring of category shares (one slice per CategoryBalance, in the category's colour, clockwise
 * from the top) with the total in the middle. A tap picks a slice and shows its category and
 * amount instead; compact mode draws the ring alone.
 */
public class PieChart extends View {
    public CategoryBalanceSummary summary;
    /**
     * Parallel to summary.balances; onDraw and onTouchEvent both rely on that order.
     */
    public float[] sweeps = new float[0];
    /**
     * Index into summary.balances, or -1 for none.
     */
    public int selected = -1;
    public boolean compact;
    public boolean touchEnabled = true;
    public float density;
    public Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = AnimationUtil.dpToPxWithContext(context, 1);
        holePaint.setColor(Color.WHITE);
        emptyPaint.setColor(context.getResources().getColor(R.color.heat_chart_empty));
        textPaint.setColor(context.getResources().getColor(R.color.text_black));
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCategorizedBalances(CategoryBalanceSummary summary) {
        this.summary = summary;
        // Old indexes mean nothing for a new summary, so the selection is dropped.
        selected = -1;
        refresh();
    }

    /** Recomputes each slice's angle from the balances and redraws. */
    public void refresh() {
        int count = summary == null ? 0 : summary.balances.size();
        sweeps = new float[count];
        for (int i = 0; i < count; i++) {
            // Share of a full turn, e.g. 2500 of a 10000 total is 90 degrees; a zero total makes
            // every slice 0, so nothing is drawn and no tap finds a slice.
            sweeps[i] = summary.total > 0 ? 360f * summary.balances.get(i).amount / summary.total : 0;
        }
        invalidate();
    }

    public void enableCompactMode() {
        compact = true;
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Leaves a 2 dp margin inside the shorter side.
        float radius = size / 2 - 2 * density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (sweeps.length == 0) {
            canvas.drawCircle(cx, cy, radius, emptyPaint);
        }
        // drawArc measures from three o'clock clockwise, so -90 starts at twelve.
        float angle = -90;
        for (int i = 0; i < sweeps.length; i++) {
            slicePaint.setColor(summary.balances.get(i).category.getColor());
            // The picked slice stands out by dimming the others.
            slicePaint.setAlpha(selected == -1 || selected == i ? 255 : 90);
            canvas.drawArc(oval, angle, sweeps[i], true, slicePaint);
            angle += sweeps[i];
        }
        if (compact) {
            return;
        }
        // 55% of the radius is covered, turning the pie into a ring.
        canvas.drawCircle(cx, cy, radius * 0.55f, holePaint);
        if (summary == null) {
            return;
        }
        String title = "合計";
        int amount = summary.total;
        if (selected >= 0) {
            CategoryBalance balance = summary.balances.get(selected);
            title = balance.category.getName();
            amount = balance.amount;
        }
        canvas.drawText(title, cx, cy - 2 * density, textPaint);
        canvas.drawText(StringUtil.formatYen(amount), cx, cy + 14 * density, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || sweeps.length == 0) {
            // Returning false lets the touch go to the views behind.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Angle of the touch clockwise from the top, matching the drawing order.
            double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
            if (degrees < 0) {
                degrees += 360;
            }
            int picked = -1;
            float end = 0;
            // With sweeps 90, 180, 90 a tap at 100 degrees passes the first end (90) and stops at
            // the second (270), picking slice 1. The distance from the centre is not checked, so
            // the hole also picks by angle; an angle past the last end leaves picked at -1.
            for (int i = 0; i < sweeps.length && picked == -1; i++) {
                end += sweeps[i];
                if (degrees < end) {
                    picked = i;
                }
            }
            // Tapping the picked slice again goes back to the total.
            selected = picked == selected ? -1 : picked;
            invalidate();
        }
        // Consuming ACTION_DOWN as well is what lets the later ACTION_UP arrive.
        return true;
    }
}
