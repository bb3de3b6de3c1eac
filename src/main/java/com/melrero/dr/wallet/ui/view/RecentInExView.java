/*
 * Draws a bar chart of recent income and expense summaries, with one column per summary split into
 * an income half and an expense half. It also draws one labelled grid line and highlights the
 * background of the selected column. setBalances supplies the data and the scale, selects the last
 * entry and repaints. onDraw scales every bar against maxValue. onTouchEvent records where a touch
 * went down, and on a short tap it selects the column under that point, repaints and tells the
 * listener.
 */
package com.melrero.dr.wallet.ui.view;

import app.receipt.InOutSummary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.StringUtil;

import java.util.List;

public class RecentInExView extends View {

    // グラフの数値軸用
    public static final float[] STEP_FACTORS = {2f, 2.5f, 2f};

    private static final int MARGIN = 4;

    public List<InOutSummary> balances;
    public int maxValue;
    public float density;

    /**
     * Stays -1 until setBalances runs; an empty list also leaves it at -1.
     */
    public int selectedIndex = -1;

    // 選択イベント
    public float touchX;
    public float touchY;

    public Paint gridPaint;
    public Paint axisPaint;
    public Paint labelPaint;
    public Paint subLabelPaint;
    public Paint incomePaint;
    public Paint incomeOutlinePaint;
    public Paint expensePaint;
    public Paint expenseOutlinePaint;
    public Paint selectionPaint;

    public OnBalanceSelectedListener balanceSelectedListener;

    public RecentInExView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = AnimationUtil.dpToPxWithContext(context, 1);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        incomePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        incomeOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        expensePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        expenseOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        labelPaint.setTextSize(10 * density);
        labelPaint.setColor(getResources().getColor(R.color.neutral_darker));

        subLabelPaint.setTextSize(9 * density);
        subLabelPaint.setColor(getResources().getColor(R.color.neutral_lighter1));

        gridPaint.setStrokeWidth(density / 2);
        gridPaint.setColor(getResources().getColor(R.color.neutral_light));

        axisPaint.setStrokeWidth(density);
        axisPaint.setColor(getResources().getColor(R.color.neutral_lighter4));

        incomePaint.setColor(getResources().getColor(R.color.positive));
        expensePaint.setColor(getResources().getColor(R.color.negative));
        selectionPaint.setColor(getResources().getColor(R.color.selected_bg));

        incomeOutlinePaint.setColor(incomePaint.getColor());
        incomeOutlinePaint.setStyle(Paint.Style.STROKE);
        incomeOutlinePaint.setStrokeWidth(density);
        // Alpha is lowered only after the outline copies the color, so the outline stays opaque
        // while the fill is translucent.
        incomePaint.setAlpha(150);

        expenseOutlinePaint.setColor(expensePaint.getColor());
        expenseOutlinePaint.setStyle(Paint.Style.STROKE);
        expenseOutlinePaint.setStrokeWidth(density);
        expensePaint.setAlpha(150);
    }

    public void setBalances(List<InOutSummary> summaries, int maxValue) {
        this.balances = summaries;
        this.maxValue = maxValue;
        selectedIndex = summaries.size() - 1;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (balances == null || isInEditMode()) return;

        int width = getWidth();
        float height = getHeight();

        // Pixels per unit of value, with 5 × MARGIN dp kept free at the top for labels; the +1
        // avoids dividing by zero when maxValue is 0. For example, with height 200 and density 2,
        // a maxValue of 999 gives (200 - 40) / 1000 = 0.16 px.
        float heightUnitRatio = (height - MARGIN * 5 * density) / (maxValue + 1);
        float dotMargin = 2 * density;
        float barLeft = 0f;
        // Half of one column, because each summary gets width / size pixels shared by two bars; a
        // width of 600 with 6 summaries gives 50.
        float barRight = 0.5f * width / balances.size();

        int step = 1;
        // Grows the step until at most five steps fit in maxValue. For maxValue 1200 the step
        // reaches 200 (1200 / 200 = 6), then 500 (1200 / 500 = 2), and stops there.
        for (int i = 0; maxValue / step > 5; i++) {
            step *= STEP_FACTORS[i % STEP_FACTORS.length];
        }

        // The grid line sits one step below the largest whole multiple of the step; for 1200 with
        // step 500, mark is 1 and the line is labelled 500.
        int mark = maxValue / step - 1;
        float gridY = height - heightUnitRatio * step * mark;
        canvas.drawLine(0, gridY, width, gridY, gridPaint);

        AnimationUtil.drawAlignedText(canvas, StringUtil.formatYen(step * mark), 3 * density, gridY - 3 * density, 1, subLabelPaint);

        // selected bg
        canvas.drawRect(2 * selectedIndex * barRight, 0, 2 * (selectedIndex + 1) * barRight, height, selectionPaint);

        for (InOutSummary summary : balances) {
            // The label is the period month plus one followed by 月, drawn above the taller of the
            // two bars.
            String ym = (CalendarUtils.periodMonth(summary.range.start) + 1) + "月";

            // month
            AnimationUtil.drawAlignedText(canvas, ym, barRight + barLeft, height - Math.max(summary.income, summary.expense) * heightUnitRatio - MARGIN * density, 6, labelPaint);

            // 収入
            canvas.drawRect(barLeft + dotMargin * 2, height - summary.income * heightUnitRatio, barLeft + barRight - dotMargin, height, incomePaint);
            // The fill is drawn first and the stroke on the same rectangle after it. The income
            // bar is inset 2 × dotMargin on its outer side and dotMargin toward the expense bar.
            canvas.drawRect(barLeft + dotMargin * 2, height - summary.income * heightUnitRatio, barLeft + barRight - dotMargin, height, incomeOutlinePaint);
            // Truncating to int puts each half on a whole pixel; after both halves barLeft has
            // moved one column to the right.
            barLeft = (int) (barLeft + barRight);

            // 支出
            canvas.drawRect(barLeft + dotMargin, height - summary.expense * heightUnitRatio, barLeft + barRight - dotMargin * 2, height, expensePaint);
            canvas.drawRect(barLeft + dotMargin, height - summary.expense * heightUnitRatio, barLeft + barRight - dotMargin * 2, height, expenseOutlinePaint);
            barLeft = (int) (barLeft + barRight);
        }

        canvas.drawLine(0, height, width, height, axisPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (balances == null) return false;

        if (e.getAction() == MotionEvent.ACTION_UP) {
            float upX = e.getX();
            float upY = e.getY();

            // This is the squared distance, so the tap is accepted only if the finger moved less
            // than 100 px in a straight line.
            double distance = Math.pow(touchX - upX, 2) + Math.pow(touchY - upY, 2);
            if (distance < 100 * 100 && balanceSelectedListener != null) {
                // bar幅ではなく、 0 始まりの index
                int barWidthIndex = (int) (touchX / getWidth() * balances.size());

                selectedIndex = AppUtil.clamp(barWidthIndex, 0, balances.size() - 1);
                invalidate();
                balanceSelectedListener.onBalanceSelected(balances.get(selectedIndex));
            }
            // ACTION_UP is consumed even when no selection happens; ACTION_DOWN must return true
            // so that the matching ACTION_UP is delivered.
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = e.getX();
            touchY = e.getY();
            return true;
        }
        return false;
    }

    public void setOnBalanceSelectedEvent(OnBalanceSelectedListener listener) {
        this.balanceSelectedListener = listener;
    }

    public interface OnBalanceSelectedListener {
        void onBalanceSelected(InOutSummary selectedSummary);
    }
}
