/*
 * Draws one seven-day row of a calendar list and turns taps on it into day-click events. setRange
 * copies the row's days from a DateRange and starts an AsyncTask that loads per-day
 * CalendarDayBalance data in the background. When the load finishes, onDraw paints each cell's
 * date label, up to two label bands, a transfer icon and month-boundary lines from that data. The
 * paints are static, created by the first instance and shared by every row. The selected day is
 * pushed in through setSelectedDate, and an unchanged range is reloaded only when isStale reports
 * that the database changed after the last load.
 */
package com.melrero.dr.wallet.ui.view;

import app.receipt.CalendarDayBalance;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.FontCache;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.TaskExecutor;

import app.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import events.DayClickEvent;

public class CalendarRow extends View {

    /**
     * Null until setRange is first called; onDraw and onTouchEvent do nothing while it is null.
     */
    public DateRange range;
    /**
     * Clones of the range's days in column order; onDraw reads exactly seven entries from it.
     */
    public List<Calendar> days;
    /**
     * Per-column balances from the last finished load, indexed like days; while it is null, cells
     * show only their date label and taps are ignored.
     */
    public List<CalendarDayBalance> dayInfos;
    public Calendar selectedDate;
    /**
     * Captured when the paints are set up in the constructor, so the today label stays on the day
     * this view was created.
     */
    public Calendar today;

    /**
     * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float touchDownX;
    public float touchDownY;

    /**
     * The in-flight load, or null once a load has delivered its result; each new load cancels the
     * previous one.
     */
    public AsyncTask<DateRange, Object, List<CalendarDayBalance>> loader;
    /**
     * Whether the current load should fade the row in; it is carried over when a fading load is
     * replaced before it finishes.
     */
    private boolean loaderAnimates;
    /**
     * Time of the last delivered load; null means never loaded, which isStale treats as stale.
     */
    public Date lastUpdated;

    /**
     * Static paints shared by all rows and built once in initPaints; the two line paints alternate
     * by month parity.
     */
    public static Paint evenLinePaint;
    public static Paint oddLinePaint;

    public static Paint dayTextPaint;
    public static Paint monthLabelPaint;
    public static Paint todayPaint;
    public static Paint holidayTextPaint;
    public static Paint sundayTextPaint;

    public static Paint upperLabelPaint;
    public static Paint lowerLabelPaint;
    public static Paint iconPaint;

    public static Paint upperBandPaint;
    public static Paint lowerBandPaint;

    public static Paint evenCellPaint;
    public static Paint oddCellPaint;
    public static Paint selectedPaint;

    /**
     * Pixels per dp, used to scale every size and offset below.
     */
    public float density;
    /**
     * Pixel height of the digit "1" in dayTextPaint, the unit used to place date labels and size
     * label bands.
     */
    public float textHeight;

    public CalendarRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Creates the shared paints only while dayTextPaint is still null, so the first row sets them
     * up and later rows reuse them; today, density and textHeight are per instance and set on
     * every call.
     */
    public void initPaints() {
        today = Calendar.getInstance();
        density = AnimationUtil.dpToPx(1.0f);
        if (dayTextPaint == null) {
            Resources res = getResources();
            dayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            monthLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            holidayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sundayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            upperLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            lowerLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            upperBandPaint = new Paint();
            lowerBandPaint = new Paint();
            selectedPaint = new Paint();
            oddCellPaint = new Paint();
            evenCellPaint = new Paint();
            oddLinePaint = new Paint();
            evenLinePaint = new Paint();

            dayTextPaint.setTextSize(11 * density);
            dayTextPaint.setColor(res.getColor(R.color.normal_text));
            monthLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            monthLabelPaint.setTextSize(11 * density);
            monthLabelPaint.setColor(res.getColor(R.color.month_text));
            todayPaint.setTypeface(Typeface.DEFAULT_BOLD);
            todayPaint.setTextSize(11 * density);
            todayPaint.setColor(res.getColor(R.color.bright));
            holidayTextPaint.setTextSize(11 * density);
            holidayTextPaint.setColor(res.getColor(R.color.holiday_text));
            sundayTextPaint.setTextSize(11 * density);
            sundayTextPaint.setColor(res.getColor(R.color.holiday_text_darker));
            upperLabelPaint.setColor(res.getColor(R.color.balance_text));
            upperLabelPaint.setTextSize(10.5f * density);
            lowerLabelPaint.setColor(res.getColor(R.color.expense_text));
            lowerLabelPaint.setTextSize(10.5f * density);
            iconPaint.setColor(res.getColor(R.color.dark_bright_text));
            iconPaint.setTextSize(9 * density);
            iconPaint.setTypeface(FontCache.getTypeface(FontCache.FontName.FONTELLO));

            upperBandPaint.setColor(res.getColor(R.color.total_row_background));
            lowerBandPaint.setColor(res.getColor(R.color.expense_row_background));
            oddCellPaint.setColor(res.getColor(R.color.cal_row_odd_background));
            evenCellPaint.setColor(res.getColor(R.color.cal_row_even_background));
            selectedPaint.setColor(res.getColor(R.color.selected_background));

            oddLinePaint.setStrokeWidth(1 * density);
            oddLinePaint.setColor(res.getColor(R.color.month_change_line_color_odd));
            evenLinePaint.setStrokeWidth(1 * density);
            evenLinePaint.setColor(res.getColor(R.color.month_change_line_color_even));
        }
        // Measured after the guard so rows that reuse the shared paints still get their own
        // textHeight.
        Rect textBounds = new Rect();
        dayTextPaint.getTextBounds("1", 0, 1, textBounds);
        textHeight = textBounds.height();
    }

    /**
     * Picks a line colour by month parity so neighbouring months alternate; linePaint(month + 1)
     * gives the colour of the following month.
     */
    public final Paint linePaint(int month) {
        return (month % 2 == 0) ? evenLinePaint : oddLinePaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Each cell is one seventh of the width; insetting every rectangle by half a dp on each
        // side leaves a one-dp gap between neighbouring cells.
        float side = (w / 7.0f), offset = density / 2.0f;
        // A band is the text height plus 3dp above and below; with density 2 and textHeight 16
        // that is 16 + 12 = 28 px.
        float bandHeight = textHeight + 3.0f * 2.0f * density;
        if (range == null) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            Calendar date = days.get(i);

            // Without loaded data the cell counts as month 0 and gets no bands, icon or lines.
            CalendarDayBalance daily = (dayInfos == null) ? null : dayInfos.get(i);
            int month = (daily == null) ? 0 : daily.month;
            float realRight = (i + 1) * side, realLeft = i * side;

            // The selected day overrides the alternating even/odd month background.
            Paint background = CalendarUtils.isSameDay(date, selectedDate) ? selectedPaint : ((month % 2 == 0) ? evenCellPaint : oddCellPaint);

            canvas.drawRect(realLeft + offset, offset, realRight - offset, h - offset, background);

            Paint currentTextPaint;
            String dateString;
            if (CalendarUtils.isSameDay(today, date)) {
                currentTextPaint = todayPaint;
                // The fixed today label replaces the day number for the current date.
                dateString = "\u4eca\u65e5";
            } else if (date.get(Calendar.DATE) == 1) {
                currentTextPaint = monthLabelPaint;
                // 1日にはMM/DDを表示
                if (date.get(Calendar.MONTH) == Calendar.JANUARY) {
                    // 1月1日の場合はYY/MM/DD
                    dateString = ((date.get(Calendar.YEAR)) % 100) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DATE);
                } else {
                    dateString = (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DATE);
                }
            } else {
                currentTextPaint = dayTextPaint;
                dateString = "" + date.get(Calendar.DATE);
                // Saturday uses the darker holiday colour; other holidays and weekend days use the
                // normal holiday colour instead.
                if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    currentTextPaint = sundayTextPaint;
                } else if (daily != null && daily.isHolidayOrWeekend) {
                    // Holiday colouring for days other than Saturday needs loaded data, so before
                    // a load only Saturdays are coloured.
                    currentTextPaint = holidayTextPaint;
                }
            }
            // The baseline sits textHeight plus the half-dp inset plus 2dp from the top, so the
            // glyph top lands about 2dp inside the cell, 2dp in from its left edge.
            canvas.drawText(dateString, realLeft + offset + 2.0f * density, textHeight + offset + 2.0f * density, currentTextPaint);

            if (daily != null) {
                if (daily.primaryLabel != null) {
                    // The primary band fills the bottom bandHeight of the cell, ending one pixel
                    // above the inset bottom; its text is drawn at the band's vertical middle, 3dp
                    // in from the right, with alignment code 5 for AnimationUtil.drawAlignedText.
                    canvas.drawRect(realLeft + offset, h - offset - bandHeight, realRight - offset, h - offset - 1, lowerBandPaint);
                    AnimationUtil.drawAlignedText(canvas, daily.primaryLabel, realRight - 3.0f * density, h - offset - bandHeight / 2.0f, 5, lowerLabelPaint);
                }
                if (daily.secondaryLabel != null) {
                    // The secondary band always takes the slot directly above the primary one,
                    // even when no primary label is drawn, with its text centred 1.5 bands above
                    // the bottom.
                    canvas.drawRect(realLeft + offset, h - offset - 2.0f * bandHeight, realRight - offset, h - offset - bandHeight - 1, upperBandPaint);
                    AnimationUtil.drawAlignedText(canvas, daily.secondaryLabel, realRight - 3.0f * density, h - offset - 1.5f * bandHeight, 5, upperLabelPaint);
                }
                if (daily.hasTransfer) {
                    // The transfer glyph goes in the top-right corner, 2dp inside the inset, using
                    // alignment code 2.
                    AnimationUtil.drawAlignedText(canvas, IconGlyphs.transferIcon, realRight - offset - 2.0f * density, offset + 2.0f * density, 2, iconPaint);
                }

                // Month-change flags draw lines on the cell edges: right and bottom edges take the
                // next month's colour, top and left edges take this cell's month colour.
                if (daily.monthChangesAfter8Days) {
                    canvas.drawLine(realRight, 0, realRight, h, linePaint(month + 1));
                }
                if (daily.monthChangesAfterWeek) {
                    canvas.drawLine(realLeft, h, realRight, h, linePaint(month + 1));
                }
                if (daily.monthChangesBeforeWeek) {
                    canvas.drawLine(realLeft, 0, realRight, 0, linePaint(month));
                }
                if (daily.monthChangesBefore2Days) {
                    canvas.drawLine(realLeft, 0, realLeft, h, linePaint(month));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taps count only once both a range and loaded data are present.
        if (range == null || dayInfos == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float x = ev.getX(), y = ev.getY();
            // dragならタッチイベントから除外(雑
            if (Math.pow(touchDownX - x, 2.0) + Math.pow(touchDownY - y, 2.0) < 10000) {
                // A squared distance under 10000 means the finger moved less than 100 px, so it is
                // a tap. The column is x over the width times 7, truncated: x = 250 on a 700 px
                // row gives 2.5, so column 2, which range.dayAt turns into the date posted as a
                // DayClickEvent.
                Calendar touchedDate = range.dayAt((int) (x / getWidth()*7.0f));
                EventBus.getDefault().post(new DayClickEvent(touchedDate, Boolean.TRUE));
            }
            // ACTION_UP is consumed even after a drag, in which case no click is posted.
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchDownX = ev.getX();
            this.touchDownY = ev.getY();
            // ACTION_DOWN is consumed so that the matching ACTION_UP is delivered to this view.
            return true;
        }
        return false;
    }

    public void setRange(DateRange dateRange) {
        // 同じ範囲がセット済みなら、古い場合のみ再読み込みする
        if (range == null || selectedDate == null || range.index != dateRange.index) {
            // A different range index, or a row with no range or no selection yet, replaces the
            // days and reloads with a fade-in.
            this.range = dateRange;
            this.days = new ArrayList<>();
            for(Calendar day: this.range) {
                day.get(Calendar.MONTH);
                // Each day is cloned so the list holds its own Calendar objects, separate from
                // those the range iterates.
                days.add((Calendar)day.clone());
            }
            // AnimationUtil.fadeOut is called before loading; the load's completion then animates
            // alpha from 0 to 1 to reveal the new data.
            AnimationUtil.fadeOut(this, 0);
            loadDayInfos(true);
        }
        else if (isStale()) {
            // For the same range, reload only when stale, without a fade since the days shown are
            // unchanged.
            loadDayInfos(false);
        }
    }

    public void loadDayInfos(final boolean animate) {
        // fade stays true when the load being replaced was a fading one, so a quick refresh right
        // after setRange still fades the row back in.
        final boolean fade = animate || (loader != null && loaderAnimates);
        loaderAnimates = fade;
        if (loader != null) {
            loader.cancel(true);
        }
        // The range is read now and handed to the task as its parameter, so the load uses the
        // range current at this call.
        final DateRange r = this.range;
        loader = new AsyncTask<DateRange, Object, List<CalendarDayBalance>>() {
            @Override
            public List<CalendarDayBalance> doInBackground(DateRange... params) {
                // Runs at lowest priority after a 30 ms pause and checks for cancellation before
                // and after the query, so a superseded load returns null instead of data.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException ignored) {}
                if (isCancelled()) { return null; }
                List<CalendarDayBalance> result = CalendarDayBalance.loadDaily(params[0]);
                if (isCancelled()) { return null; }
                return result;
            }

            @Override
            public void onPostExecute(List<CalendarDayBalance> result) {
                // A null result means the load was abandoned; dayInfos and lastUpdated keep their
                // earlier values.
                if (result == null) { return; }
                CalendarRow.this.dayInfos = result;
                CalendarRow.this.lastUpdated = new Date();
                invalidate();
                if (fade) {
                    AnimationUtil.animateAlpha(CalendarRow.this, 0.0f, 1.0f, 0, null);
                }
                // Clearing loader marks that no load is pending, which resets the fade carry-over
                // for the next loadDayInfos.
                loader = null;
            }
        };
        TaskExecutor.executeSafely(loader, r);
    }

    public final boolean isStale() {
        // Stale when never loaded, or when DatabaseHelper.isUpdatedAfter reports true for the last
        // load time.
        return lastUpdated == null || DatabaseHelper.isUpdatedAfter(lastUpdated);
    }

    public void setSelectedDate(Calendar selectedDate, boolean invalidate) {
        if (this.range != null && (this.range.contains(this.selectedDate) || this.range.contains(selectedDate))) {
            // 旧または新しい選択日がこの行の範囲内なら再描画する
            this.selectedDate = selectedDate;
            // Redraws only when asked; the parent is cast to RecyclerView, so this branch needs
            // the row to be a direct child of one.
            if (invalidate) {
                RecyclerView parent = (RecyclerView) getParent();
                invalidate();
                parent.invalidate();
            }
        } else {
            // Neither date is in this row, so the value is stored without a redraw.
            this.selectedDate = selectedDate;
        }
    }
}
