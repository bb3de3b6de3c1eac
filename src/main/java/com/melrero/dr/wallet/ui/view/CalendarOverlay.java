/*
 * Paints floating month labels over a calendar RecyclerView of day rows and shows them while the
 * list is dragged. setRecyclerView must be called first, since it stores the list and its layout
 * manager and installs the scroll listener. Each scroll rebuilds one label per run of same-month
 * visible children, centered on that month's full height as computed from row indices. Scroll
 * state changes fade the overlay out when idle and in when dragging. Month bounds come from
 * CalendarUtils when the calApplyCutoff preference is on, and otherwise from calendar months.
 */
package com.melrero.dr.wallet.ui.view;

import listener.AnimationEndListener;

import ui.holder.DayViewHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarOverlay extends View {
	public CalendarOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = AnimationUtil.dpToPxWithContext(context, 1);
		textPaint.setColor(context.getResources().getColor(R.color.text_white));
		textPaint.setTextSize(15 * density);
		backgroundPaint.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
	}

	public void setRecyclerView(RecyclerView calendardView) {
		mRecyclerView = calendardView;
		layoutManager = calendardView.getLayoutManager();
		// This replaces any single scroll listener previously set on that list through
		// setOnScrollListener.
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				animateVisibility(newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				handleScrolled();
			}
		});
		// 0 is SCROLL_STATE_IDLE, so a visible overlay starts fading out.
		animateVisibility(0);
	}

	public static class MonthLabel {
		public MonthLabel(int color, String text, int yPosition) {
			this.color = color;
			this.text = text;
			y = yPosition;
		}

		public int color;
		public String text;
		public int y;
	}

	public RecyclerView.LayoutManager layoutManager;
	public List<MonthLabel> monthLabels = Collections.emptyList();
	public int alpha = 255;
	public int lastMonth = -1;
	public float density;
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public RecyclerView mRecyclerView;

	/** Rebuild the month labels for the visible children. */
	public final void handleScrolled() {
		int count = mRecyclerView.getChildCount();
		mRecyclerView.getLayoutManager();
		monthLabels = new ArrayList<>();
		// Resetting lastMonth makes the first visible child always produce a label; later children
		// in the same month produce null.
		lastMonth = -1;
		for (int i = 0; i < count; i++) {
			View child = mRecyclerView.getChildAt(i);
			// Every child must have a DayViewHolder, or the cast fails.
			DayViewHolder holder = (DayViewHolder) mRecyclerView.getChildViewHolder(child);
			MonthLabel label = createLabel(holder.dateRange, child);
			if (label != null)
				monthLabels.add(label);
		}
		invalidate();
	}

	public final MonthLabel createLabel(DateRange dateRange, View child) {
		return PrefStore.calApplyCutoff.get()
			? createLabelFromUtil(dateRange, child)
			: createLabelFromCalendar(dateRange, child);
	}

	public final MonthLabel createLabelFromUtil(DateRange dateRange, View child) {
		int[] date = CalendarUtils.periodYearAndMonth(dateRange.start);
		if (lastMonth != date[1]) {
			lastMonth = date[1];
			DateRange r = CalendarUtils.createRange(date[0], date[1]);
			int index = dateRange.index;
			int start = DateRange.indexOf(r.start, 1);
			int end = DateRange.indexOf(r.end, 1);
			int maxY = layoutManager.getDecoratedTop(child);
			// The label centers on the whole month, including offscreen rows: with top 300, height
			// 40, index 10, start 5 and end 34, the bottom is 300 + 40 × 25 = 1300, the top is 300
			// − 40 × 5 = 100, and y is 700.
			int minY = maxY + child.getHeight() * (end + 1 - index);
			maxY = maxY - child.getHeight() * (index - start);
			int yPosition = (maxY + minY) / 2;
			return new MonthLabel(getResources().getColor(
				date[1] % 2 == 0 ? R.color.faint_blue : R.color.calendar_color),
				date[0] + "年" + (date[1]+1) + "月", yPosition);
		}
		return null;
	}

	public final MonthLabel createLabelFromCalendar(DateRange dateRange, View child) {
		int[] calendarDate = new int[] {
			dateRange.start.get(Calendar.YEAR),
			dateRange.start.get(Calendar.MONTH),
		};
		if (lastMonth != calendarDate[1]) {
			lastMonth = calendarDate[1];
			Calendar first = (Calendar) dateRange.start.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			// The last day is one month after the first day, minus one day: 1 Feb becomes 1 Mar,
			// then 29 Feb in a leap year.
			Calendar last = (Calendar) first.clone();
			last.add(Calendar.MONTH, 1);
			last.add(Calendar.DATE, -1);
			int index = dateRange.index;
			int start = DateRange.indexOf(first, 1);
			int end = DateRange.indexOf(last, 1);
			int maxY = layoutManager.getDecoratedTop(child);
			int minY = maxY + child.getHeight() * (end + 1 - index);
			maxY = maxY - child.getHeight() * (index - start);
			int yPosition = (maxY + minY) / 2;
			return new MonthLabel(getResources().getColor(
				calendarDate[1] % 2 == 0 ? R.color.faint_blue : R.color.calendar_color),
				calendarDate[0] + "年" + (calendarDate[1]+1) + "月", yPosition);
		} else
			return null;
	}

	/** Show/hide labels based on RecyclerView scroll state. */
	public final void animateVisibility(int newState) {
		// Idle fades out over 100 ms and then sets INVISIBLE; dragging fades in only from
		// INVISIBLE; settling changes nothing.
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			if (getVisibility() == VISIBLE)
				AnimationUtil.fadeOutWithListener(this, 100, new AnimationEndListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(INVISIBLE);
					}
				});
		} else
		if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
			if (getVisibility() == INVISIBLE)
				AnimationUtil.fadeInFor(this, 100);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		for (MonthLabel label : monthLabels) {
			// Alpha is set after the color because Paint.setColor also replaces the alpha.
			backgroundPaint.setColor(label.color);
			backgroundPaint.setAlpha(alpha);
			// Each label sits on a box 120 dp wide, centered horizontally, running from 12 dp
			// above its y to 15 dp below it.
			RectF bound = new RectF(width / 2 - 60 * density, label.y - 12 * density,
				width / 2 + 60 * density, label.y + 15 * density);
			canvas.drawRoundRect(bound, 1 * density, 1 * density, backgroundPaint);
			AnimationUtil.drawAlignedText(canvas, label.text, width / 2, label.y, 7, textPaint);
		}
	}
}
