/*
 * Shows per-date bar amounts in a horizontal RecyclerView whose adapter, BarChartAdapter, does the
 * data work, while this view wires the layout manager, adapter and a scroll listener together.
 * Whenever the first visible position changes, the visible position range is passed to
 * adapter.setRange. The same check also runs once shortly after construction and again after a new
 * amount loader is set.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.BarChartAdapter;
import listener.Converter;
import listener.DateSetListener;
import com.melrero.dr.wallet.util.DateRange;
import ui.holder.AppInit;

import java.util.Calendar;

/**
 * A horizontally scrolling bar chart backed by a RecyclerView.
 */
public class BarChart extends RecyclerView {
	public BarChartAdapter adapter;
	public LinearLayoutManager layoutManager;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppInit.init();
		setHasFixedSize(true);
		// Reverse layout puts position 0 at the end the list starts from (the right side in
		// left-to-right layouts); an IndexOutOfBoundsException during layout is printed and not
		// rethrown.
		layoutManager = new LinearLayoutManager(context, HORIZONTAL, true) {
			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
				try {
					super.onLayoutChildren(recycler, state);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		};
		setLayoutManager(layoutManager);
		setAdapter(adapter = new BarChartAdapter(context, layoutManager));
		setOnScrollListener(scrollListener);
		// The listener ignores its RecyclerView argument, so null is passed; after the 500 ms
		// delay the visible positions are read from the layout manager.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollListener.onScrolled(null, 0, 0);
			}
		}, 500);
	}

	/** Scroll to the given date. */
	public void showDate(final Calendar cal, boolean smoothy) {
		adapter.scrollToDate(this, cal, smoothy);
		adapter.selectDate(cal);
	}

	/** Set loader for amount by date range. */
	public void setAmountLoader(Converter<DateRange, Integer> loader) {
		adapter.setConverter(loader);
		// Only the visible items are rebound: the count is last minus first plus one, so positions
		// 3 to 9 give 7 items.
		adapter.notifyItemRangeChanged(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1);
		// The posted check reaches adapter.setRange only if the first visible position now differs
		// from lastFirstPosition.
		post(new Runnable() {
			@Override
			public void run() {
				scrollListener.onScrolled(null, 0, 0);
			}
		});
	}

	public void setColor(int color) {
		adapter.setBarColor(color);
	}

	public void setOnDateSetListener(DateSetListener<DateRange> listener) {
		adapter.setSelectionListener(listener);
	}

	public void setRangeType(int rangeType) {
		adapter.setRangeSize(rangeType);
	}

	/** Last first visible position, used to detect changes. */
	public int lastFirstPosition = -1;

	public OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			int first = layoutManager.findFirstVisibleItemPosition();
			// A change in only the last visible position does not trigger an update.
			if (lastFirstPosition != first) {
				lastFirstPosition = first;
				adapter.setRange(first, layoutManager.findLastVisibleItemPosition());
			}
		}
	};
}
