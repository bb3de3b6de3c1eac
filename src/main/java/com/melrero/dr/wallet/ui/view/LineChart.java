/*
 * Draws a horizontal bar inside a one-dp border. A background rectangle fills the whole view, and
 * when a positive percentage is set, the inset area is filled in proportion to it. When inverted
 * (the default), the fill is drawn in the progress colour over an empty track and grows from the
 * right edge; otherwise it grows from the left edge in the bar colour. The setters only store
 * state that onDraw reads on a later draw.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;

/**
 * Horizontal bar filled according to a percentage.
 *
 */
public class LineChart extends View {

    private float padding = 0;
    private Paint progressPaint, barPaint, backgroundPaint;
    /**
     * Starting at -1 means only the background is drawn until a positive value is set. The value
     * scales the inner width, so 1 fills the whole inset area.
     */
    private float percentage = -1;
    private boolean invert = true;

    public LineChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private void initPaints() {
        padding = AnimationUtil.dpToPxWithContext(getContext(), 1);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(getResources().getColor(R.color.bt_orange));
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(getResources().getColor(R.color.heat_chart_empty));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.monthly_budget_color));
    }

    @Override
    public void onDraw(final Canvas canvas) {
        final int width = getWidth(), height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if(percentage > 0) {
            if(invert)
                canvas.drawRect(padding, padding, width - padding, height - padding, barPaint);
            // The fill is anchored at the right inner edge. For example, with width 100, padding 1
            // and percentage 0.25, the inner width is 98, so the fill spans from 99 - 24.5 = 74.5
            // to 99.
            if(invert)
                canvas.drawRect(width - padding - (width - 2 * padding) * percentage, padding, width - padding,
                        height - padding, progressPaint);
            else
                canvas.drawRect(padding, padding, padding + (width - 2 * padding) * percentage, height - padding, barPaint);
        }
    }

    /**
     * The background is made transparent, so only the coloured bar shows around the inset fill.
     */
    public void setColor(final int color) {
        barPaint.setColor(color);
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    public void setPercentage(final float percentage) {
        this.percentage = percentage;
    }

    public void setInvert(final boolean invert) {
        this.invert = invert;
    }

}
