/*
 * Draws an account's daily balance over a range ending at a chosen date: a line with the area
 * above zero filled in gain colors and below zero in loss colors, plus yen grid lines and month
 * labels. setPeriod builds the range and starts a background AsyncTask. The task either reads
 * DailyBalance rows for accountId or derives one value per day from supplied entries. The result
 * is stored in chartData and the view is invalidated. onDraw computes yScale, zeroY and
 * columnWidth before calling the drawing helpers, which share those fields and reuse one Path and
 * four PointF objects. accountId should be set before setPeriod.
 */
package com.melrero.dr.wallet.ui.view;

import app.task.CancelToken;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import app.receipt.AccountBalanceItem;
import app.receipt.DailyBalance;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountBalanceChart extends View {
    /**
     * February is fixed at 28 days; the table is used only to place month labels and dividers.
     */
    public static final int[] DAYS_IN_MONTH = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public Integer accountId;
    public float padding;
    public DateRange dateRange;
    public Calendar endedAt;
    public ChartData chartData;
    public float columnWidth;
    public float width;
    public float height;
    public float unitPx;

    public Paint gridPaint;
    public Paint labelPaint;
    public Paint thinGridPaint;
    public Paint headerPaint;
    public Paint axisPaint;
    public Paint dividerPaint;
    public Paint lossLinePaint;
    public Paint lossFillPaint;
    public Paint gainLinePaint;
    public Paint gainFillPaint;
    public Paint backgroundPaint;
    public AsyncTask loadTask;

    public AccountBalanceChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thinGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lossLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lossFillPaint = new Paint();
        gainLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gainFillPaint = new Paint();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // unitPx is the pixel size of 1dp, and all text sizes, stroke widths and paddings are
        // multiples of it.
        unitPx = AnimationUtil.dpToPx(1f);
        gridPaint.setStrokeWidth(1f * unitPx);
        gridPaint.setTextSize(unitPx * 8);
        gridPaint.setColor(getResources().getColor(R.color.chart_grid_background));
        thinGridPaint.setColor(getResources().getColor(R.color.chart_sub_grid));
        thinGridPaint.setStrokeWidth(1f);
        labelPaint.setTextSize(unitPx * 9);
        labelPaint.setColor(getResources().getColor(R.color.chart_grid_label));
        headerPaint.setTextSize(unitPx * 12);
        headerPaint.setColor(getResources().getColor(R.color.chart_grid_label));
        headerPaint.setShadowLayer(3, 0, 0, getResources().getColor(R.color.shadow));
        dividerPaint.setColor(getResources().getColor(R.color.chart_day_divider));
        axisPaint.setStrokeWidth(1f * unitPx);
        axisPaint.setColor(getResources().getColor(R.color.chart_zero_axis));
        lossLinePaint.setStrokeWidth(unitPx);
        gainLinePaint.setStrokeWidth(unitPx);

        lossLinePaint.setColor(getResources().getColor(R.color.chart_loss_line));
        lossFillPaint.setColor(getResources().getColor(R.color.chart_loss_fill));
        gainLinePaint.setColor(getResources().getColor(R.color.chart_gain_line));
        gainFillPaint.setColor(getResources().getColor(R.color.chart_gain_fill));
        backgroundPaint.setColor(getResources().getColor(R.color.yuki));

        // Allocated once here and reused for every segment that drawBalanceCurve draws.
        startTopPoint = new PointF();
        endTopPoint = new PointF();
        startBasePoint = new PointF();
        endBasePoint = new PointF();

    }

    public void loadAccountData() {
        loadTask = new AsyncTask<Object, Object, ChartData>() {

            @Override
            public ChartData doInBackground(Object... params) {
                //  先にＢＧにする
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                //  若干の待ち時間
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                // setPeriod cancels the previous task with interruption, which ends the sleep
                // early, so a superseded load returns here before querying anything.
                if (isCancelled()) {
                    return null;
                }
                List<Integer> values = new ArrayList<>();
                final AsyncTask<?, ?, ?> task = this;
                // The token lets loadRange see this task's cancellation; a null result means no
                // data was produced, and the previous chartData stays in place.
                List<DailyBalance> dailyBalances = DailyBalance.loadRange(accountId, dateRange, new CancelToken() {
                    @Override
                    public boolean isCancelled() {
                        return task.isCancelled();
                    }
                });
                if(dailyBalances == null){
                    return null;
                }
                for (DailyBalance balance : dailyBalances) {
                    values.add(balance.balanceAtEnd());
                }
                return new ChartData(values);
            }

            @Override
            public void onPostExecute(ChartData result) {
                // A cancelled AsyncTask does not reach onPostExecute, so only the latest load can
                // replace chartData.
                if (result != null) {
                    chartData = result;
                    invalidate();
                }
            }
        };
        TaskExecutor.executeSafely(loadTask);
    }

    public final void loadFromEntries(final List<AccountBalanceItem> items) {
        loadTask = new AsyncTask<Object, Object, ChartData>() {

            @Override
            public ChartData doInBackground(Object... params) {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                if (isCancelled()) {
                    return null;
                }
                Map<Long, Integer> balanceMap = new HashMap<>();

                // Used as the opening balance when no entry falls before the range; a later prior
                // entry replaces it.
                int initialBalance = Account.getBalance(accountId);
                long startNumber = CalendarUtils.calendarToDayNumber(dateRange.start);
                long endNumber = CalendarUtils.calendarToDayNumber(dateRange.end);
                // Starts at 0, so the first entry dated before the range always qualifies, and
                // each later one must be more recent to replace it.
                long closestPrior = 0;

                // データを取得
                for (AccountBalanceItem item : items) {
                    long itemDayNumber = CalendarUtils.dateToDayNumber(item.date);
                    if (AppUtil.isLongInRange(itemDayNumber, startNumber, endNumber)) {
                        // If several entries share a day, the one later in the list wins.
                        balanceMap.put(itemDayNumber, item.balance);
                    }
                    else if(itemDayNumber < startNumber){
                        //  表示開始より前の残高で最も最近のものを取得
                        if(closestPrior < itemDayNumber) {
                            closestPrior = itemDayNumber;
                            initialBalance = item.balance;
                        }
                    }
                }
                if (isCancelled()) {
                    return null;
                }

                List<Integer> values = new ArrayList<>();

                // Days without an entry carry the last known balance forward; for example, with an
                // opening 500 and only the third day holding 800, four days give 500, 500, 800,
                // 800.
                for (Calendar date : dateRange) {
                    Integer balance = balanceMap.get(CalendarUtils.calendarToDayNumber(date));
                    if (balance == null) {
                        values.add(initialBalance);
                    }else {
                        values.add(balance);
                        initialBalance = balance;
                    }
                }
                if (isCancelled()) {
                    return null;
                }
                return new ChartData(values);
            }

            @Override
            public void onPostExecute(ChartData result) {
                if (result != null) {
                    chartData = result;
                    invalidate();
                }
            }
        };
        TaskExecutor.executeSafely(loadTask);
    }

    @Override
    public void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        // Until setPeriod has run or a load has finished, a loading message is shown instead of
        // the chart.
        if(dateRange == null){
            AnimationUtil.drawAlignedText(canvas, "読み込み中です", width / 2, height / 2, 7, labelPaint);
            return;
        }
        if (chartData == null) {
            AnimationUtil.drawAlignedText(canvas, "読み込み中です", width / 2, height / 2, 7, labelPaint);
            return;
        }
        padding = unitPx * 16;
        // An all-zero series would make max - min zero and divide by zero below, so a span of
        // -1000 to 1000 is written back into chartData.
        if (chartData.max == 0 && chartData.min == 0) {
            chartData.max = 1000;
            chartData.min = -1000;
        }
        // Maps max to the top padding and min to the bottom padding; for example, with height 200,
        // padding 32, max 3000 and min -1000, yScale is 136/4000 = 0.034 and zeroY is
        // 0.034*3000+32 = 134, so 3000 draws at y 32 and -1000 at y 168.
        yScale = (height - padding * 2) / (float) (chartData.max - chartData.min);
        zeroY = yScale * chartData.max + padding;
        // Dividing by count minus one puts the first day at x 0 and the last at the right edge; 91
        // values across 900 px give 10 px per day.
        columnWidth = (width) / (float) (chartData.values.size() - 1);
        // The background stops at the bottom padding, leaving that strip for the month labels.
        canvas.drawRect(0, 0, width, height - padding, backgroundPaint);

        // The curve is drawn last so it sits over the grid lines and labels.
        drawMonthLabels(canvas);
        drawYAxis(canvas);
        drawBalanceCurve(canvas);
    }

    public final void drawYAxis(Canvas canvas) {

        int max = Math.max(Math.abs(chartData.max), Math.abs(chartData.min));

        int index = 0;
        int unit = 1000;
        // Grows the step from 1000 through 2000, 5000, 10000, 20000, 50000 until fewer than five
        // steps cover the larger magnitude; for example, 23000 gives 23 and then 11 steps, then
        // stops at 5000 with 4.
        for (; max / unit >= 5; index++) {
            //  ３で割った余りが１の時は２．５倍、そうでないときは２倍する
            if (index % 3 == 1) {
                // unit is an int, so the compound assignment truncates the product; each 2.5 step
                // starts from a multiple of 2000 and stays exact.
                unit *= 2.5f;
            } else {
                unit *= 2;
            }
        }

        canvas.drawLine(0, zeroY, width, zeroY, gridPaint);
        // When min is 0, zeroY already equals the bottom edge, so the second line is skipped.
        if (zeroY != height - padding) {
            canvas.drawLine(0, height - padding, width, height - padding, gridPaint);
        }

        labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(StringUtil.formatYen(0), unitPx * 2, zeroY, labelPaint);

        if (unit > 1) {
            // Draws a labelled thin line at every whole multiple of unit up to max, and at every
            // negative multiple down to min; each label sits 1dp above its line.
            for (int pos = 1; pos <= chartData.max / unit; pos++) {
                canvas.drawText(StringUtil.formatYen(pos * unit), unitPx * 2, zeroY - yScale * (pos * unit) - unitPx, labelPaint);
                canvas.drawLine(0, zeroY - yScale * (pos * unit), width, zeroY - yScale * (pos * unit), thinGridPaint);
            }
            for (int pos = 1; pos <= (-chartData.min) / unit; pos++) {
                canvas.drawText(StringUtil.formatYen(-unit * pos), unitPx * 2, zeroY + yScale * (unit * pos) - unitPx, labelPaint);
                canvas.drawLine(0, zeroY + yScale * (unit * pos), width, zeroY + yScale * (unit * pos), thinGridPaint);
            }
        }
    }

    public final float toY(float value) {
        // Converts a balance to a y coordinate using zeroY and yScale from onDraw.
        return zeroY - value * yScale;
    }

    public float zeroY;
    public float yScale;

    public final void drawBalanceCurve(Canvas canvas) {

        for (int index = 0; index < chartData.values.size() - 1; index++) {
            float startX = (float) index * columnWidth;
            float endX = (index + 1) * columnWidth;
            int startValue = chartData.values.get(index);
            int endValue = chartData.values.get(index + 1);
            float startY = toY(startValue);
            float endY = toY(endValue);

            // Splits a segment at zero when the balance goes from positive to negative, or from
            // negative to zero or above; a fall from exactly zero into negative is not split.
            if ((startValue < 0 || endValue < 0) && (startValue > 0 || endValue >= 0)) {
                // Linear interpolation of the zero crossing; for example, start 300, end -100 and
                // a 10 px column put it at startX + 10*300/400 = startX + 7.5.
                float cross = startX + columnWidth * startValue / (startValue - endValue);

                endTopPoint.set(cross, zeroY);
                endBasePoint.set(cross, zeroY);

                if (startValue > 0) {
                    startTopPoint.set(startX, startY);
                    startBasePoint.set(startX, zeroY);
                    // buildFillPath resets one shared Path, so each returned path must be drawn
                    // before the next call.
                    canvas.drawPath(buildFillPath(startTopPoint, endTopPoint, startBasePoint, endBasePoint), gainFillPaint);
                    canvas.drawLine(startX, startY, cross, zeroY, gainLinePaint);
                    startTopPoint.set(endX, zeroY);
                    startBasePoint.set(endX, endY);
                    canvas.drawPath(buildFillPath(endTopPoint, startTopPoint, endBasePoint, startBasePoint), lossFillPaint);
                    canvas.drawLine(cross, zeroY, endX, endY, lossLinePaint);
                } else {
                    startTopPoint.set(startX, zeroY);
                    startBasePoint.set(startX, startY);
                    canvas.drawPath(buildFillPath(startTopPoint, endTopPoint, startBasePoint, endBasePoint), lossFillPaint);
                    canvas.drawLine(startX, startY, cross, zeroY, lossLinePaint);
                    startTopPoint.set(endX, endY);
                    startBasePoint.set(endX, zeroY);
                    canvas.drawPath(buildFillPath(endTopPoint, startTopPoint, endBasePoint, startBasePoint), gainFillPaint);
                    canvas.drawLine(cross, zeroY, endX, endY, gainLinePaint);
                }
            } else {
                startTopPoint.set(startX, startY);
                endTopPoint.set(endX, endY);
                startBasePoint.set(startX, zeroY);
                endBasePoint.set(endX, zeroY);
                // A segment that does not cross is filled in gain colors if either end is above
                // zero and in loss colors otherwise, while the line color follows only the end
                // value.
                if (Math.max(startValue, endValue) > 0) {
                    canvas.drawPath(buildFillPath(startTopPoint, endTopPoint, startBasePoint, endBasePoint), gainFillPaint);
                } else {
                    canvas.drawPath(buildFillPath(startTopPoint, endTopPoint, startBasePoint, endBasePoint), lossFillPaint);
                }
                canvas.drawLine(startX, startY, endX, endY, (endValue > 0) ? gainLinePaint : lossLinePaint);

            }
        }
    }

    public final void drawMonthLabels(Canvas canvas) {
        int dayCount = dateRange.getCount();
        // Counting starts at minus the start date's day of month; for a start on the 15th of a
        // 30-day month, the first label is centred at day (-15+15) = 0 and the first divider falls
        // at day 15.
        int day = -dateRange.start.get(Calendar.DAY_OF_MONTH);
        int year = dateRange.start.get(Calendar.YEAR);
        int month = dateRange.start.get(Calendar.MONTH);
        do {
            int daysInMonth = DAYS_IN_MONTH[month];
            month++;
            // month is incremented first, so the label shows the 1-based month number.
            String label = year + "年" + month + "月";
            // daysInMonth / 2 is integer division, so a 31-day month is centred at 15 days.
            float lineX = (float) (day + daysInMonth / 2) * width;
            AnimationUtil.drawAlignedText(canvas, label, (float) lineX / (float) dayCount,
                    height - padding / 2, 7, labelPaint);
            day += daysInMonth;
            lineX = (float) day * width;

            canvas.drawLine((float) (lineX / dayCount), height - padding - 4 * unitPx, lineX / dayCount, height - padding, gridPaint);

            // After December, month wraps to 0 for the table lookup and the year advances.
            if (month == 12) {
                year++;
                month = 0;
            }

        } while (day <= dayCount);

    }

    public void setPeriod(Calendar endedAt, List<AccountBalanceItem> entries) {
        // A repeated call returns early when CalendarUtils.isSameUpTo reports the new end matches
        // the stored one at Calendar.MONTH granularity.
        if (dateRange != null && CalendarUtils.isSameUpTo(endedAt, this.endedAt, Calendar.MONTH)) {
            return;
        }

        // The range gets its own Calendar instance, while this.endedAt keeps the caller's object
        // for the next comparison.
        Calendar rangeEnd = (Calendar) endedAt.clone();
        // The range covers 90 days back from endedAt, as DateRange interprets the negative count.
        this.dateRange = new DateRange(rangeEnd, -90);
        this.endedAt = endedAt;

        // Cancelling first keeps a slower earlier load from overwriting the new result; the old
        // chart stays visible until the new data arrives.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // Without entries the chart loads daily balances from storage; otherwise it computes them
        // from the given entries.
        if (entries == null) {
            loadAccountData();
        } else {
            loadFromEntries(entries);
        }
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setEndedAt(Calendar endedAt) {
        // Always takes the storage path, with no entries.
        setPeriod(endedAt, null);
    }

    public static class ChartData {
        public List<Integer> values;
        public Integer min;
        public Integer max;

        public ChartData(List<Integer> values) {
            this.values = values;
            Pair<Integer, Integer> minMax = AppUtil.findMinMax(values);
            // Clamping min to at most 0 and max to at least 0 keeps the zero line inside the
            // chart; values from 200 to 900 give min 0 and max 900.
            min = Math.min(0, minMax.first);
            max = Math.max(0, minMax.second);
        }
    }

    public PointF startTopPoint;
    public PointF startBasePoint;
    public PointF endBasePoint;
    public PointF endTopPoint;

    /**
     * A single Path reused by every buildFillPath call.
     */
    public Path path = new Path();

    public final Path buildFillPath(PointF startTopPoint, PointF endTopPoint, PointF startBasePoint, PointF endBasePoint) {
        // Traces start top, end top, end base, start base and back to start top, forming a closed
        // quadrilateral, or a triangle when two points coincide.
        path.reset();
        path.moveTo(startTopPoint.x, startTopPoint.y);
        path.lineTo(endTopPoint.x, endTopPoint.y);
        path.lineTo(endBasePoint.x, endBasePoint.y);
        path.lineTo(startBasePoint.x, startBasePoint.y);
        path.lineTo(startTopPoint.x, startTopPoint.y);
        return path;
    }
}
