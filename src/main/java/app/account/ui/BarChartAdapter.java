/*
 * Binds a bar chart of date ranges, one bar per position, where the position order is the mirror
 * of DateRange's index order. A bar's date comes from reversePosition, and its value comes from
 * the pluggable converter. A tap reports the range to the selection listener and moves the
 * selected highlight. Holders attached to the window are tracked, so scheduleUpdate can find the
 * largest value among bars inside rangeStart..rangeEnd, store it in the static AppInit.maxValue
 * and refresh those bars. rangeSize feeds the item count and every position mapping.
 */
package app.account.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.view.BarChartItem;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Calendar;
import java.util.HashSet;

import listener.Converter;
import listener.DateSetListener;
import ui.holder.AppInit;

public class BarChartAdapter extends ContextAdapter<AppInit> {
   /**
    * This is the window that scheduleUpdate inspects. A bar counts when its getBarPosition lies in
    * the inclusive range rangeStart..rangeEnd.
    */
   private int rangeStart, rangeEnd;
   private LinearLayoutManager layoutManager;
   private Converter<DateRange, Integer> converter;
   /**
    * Stays NO_POSITION until selectDate first runs.
    */
   private int selectedPosition = RecyclerView.NO_POSITION;
   private DateSetListener<DateRange> selectionState;
   private int rangeSize;
   /**
    * Holds only the holders attached to the window, added and removed by the attach and detach
    * callbacks. These are the only holders scheduleUpdate reads or refreshes.
    */
   private HashSet<AppInit> boundHolders = new HashSet<>();
   private Handler handler = new Handler();
   /**
    * Keeps the last posted update, so a newer call can cancel it.
    */
   private Runnable pendingUpdate;

   public BarChartAdapter(Context context, LinearLayoutManager lm) {
      super(context);
      this.layoutManager = lm;
   }

   /**
    * Mirrors an index against 2 * typeBound. If typeBound is 100, position 0 maps to index 200 and
    * position 199 maps to index 1. Applying it twice gives back the input, so the same helper also
    * turns an index into a position.
    */
   private int reversePosition(int position) {
      return DateRange.typeBound(rangeSize) * 2 - position;
   }

   public Integer convertItem(DateRange date) {
      if (converter != null) {
         return converter.convert(date);
      }
      // With no converter set, every bar's value is 0.
      return 0;
   }

   public DateRange getDateAt(int position) {
      return DateRange.ofType(reversePosition(position), rangeSize);
   }

   @Override
   public int getItemCount() {
      return DateRange.typeBound(rangeSize) * 2;
   }

   public void setRange(int rangeStart, int rangeEnd) {
      this.rangeStart = rangeStart;
      this.rangeEnd = rangeEnd;
      scheduleUpdate();
   }

   @Override public void onBindViewHolder(final AppInit holder, int position) {
      // Passes whether this position is the selected one, so a recycled view gets the right
      // highlight when it is bound again.
      holder.bind(getDateAt(position), position, position == selectedPosition);

      final int finalPos = position;
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            if (selectionState != null) {
               selectionState.set(getDateAt(finalPos));
               // Moves the highlight using the range's start date, which selectDate maps back to a
               // position through indexOf and reversePosition.
               selectDate(getDateAt(finalPos).start);
            }
         }
      });
   }

   @Override public AppInit onCreateViewHolder(ViewGroup parent, int viewType) {
      return new AppInit(inflater.inflate(R.layout.item_bar_chart, parent, false), this);
   }

   @Override public void onViewAttachedToWindow(AppInit holder) {
      super.onViewAttachedToWindow(holder);
      boundHolders.add(holder);
   }

   @Override public void onViewDetachedFromWindow(AppInit holder) {
      super.onViewDetachedFromWindow(holder);
      boundHolders.remove(holder);
   }

   public void scrollToDate(RecyclerView recyclerView, Calendar date, boolean smoothScroll) {
      if (smoothScroll) {
         recyclerView.smoothScrollToPosition(reversePosition(DateRange.indexOf(date, rangeSize)));
      } else {
         recyclerView.scrollToPosition(reversePosition(DateRange.indexOf(date, rangeSize)));
      }
   }

   public void selectDate(Calendar date) {
      int previouslySelectedPosition = selectedPosition;
      // This is assigned before the early return, but in that case it equals the old value anyway.
      selectedPosition = reversePosition(DateRange.indexOf(date, rangeSize));

      // 既に選択されていれば何もしない
      if (previouslySelectedPosition == selectedPosition) {
         return;
      }

      // Only views that are laid out now are updated here. Views off screen get the selected state
      // from onBindViewHolder when they are bound.
      View selectedItemView = layoutManager.findViewByPosition(selectedPosition);
      if (selectedItemView != null) {
         selectedItemView.setSelected(true);
      }
      if (AppUtil.isIntInRange(previouslySelectedPosition, 0, getItemCount())) {
         // 以前選択していたものは選択解除
         View oldSelectedItemView = layoutManager.findViewByPosition(previouslySelectedPosition);
         if (oldSelectedItemView != null) {
            oldSelectedItemView.setSelected(false);
         }
      }
   }

   /**
    * アイテムを表すビューで使用するコンバーターを設定します。
    * コンバーターはbind時に、アイテムにセットするビューの値を定義します。
    */
   public void setConverter(Converter<DateRange, Integer> converter) {
      this.converter = converter;
   }

   public void setBarColor(int barColor) {
      BarChartItem.setColor(barColor);
   }

   public void setSelectionListener(DateSetListener<DateRange> selectionListener) {
      this.selectionState = selectionListener;
   }

   public void setRangeSize(int rangeSize) {
      this.rangeSize = rangeSize;
   }

   /**
    * Debounces updates: each call cancels the pending run and posts a new one 50 ms later, so a
    * burst of setRange calls leads to one recompute.
    */
   public void scheduleUpdate() {
      if (pendingUpdate != null) {
         handler.removeCallbacks(pendingUpdate);
      }
      handler.postDelayed(pendingUpdate = new Runnable() {
         @Override public void run() {
            // Starting at 1 keeps the maximum at 1 or more, even when every bar in range is 0 or
            // no holder is in range.
            int maxValue = 1;
            for (AppInit holder : boundHolders) {
               // If any attached holder is still loading, the whole pass is dropped, and setRange
               // schedules it again. This repeats every 50 ms until no attached holder is loading.
               if (holder.isLoading()) {
                  setRange(rangeStart, rangeEnd);
                  return;
               }

               boolean valueIsInRange = holder.getBarPosition() >= rangeStart && holder.getBarPosition() <= rangeEnd;
               if (valueIsInRange && holder.value > maxValue) {
                  maxValue = holder.value;
               }
            }

            // Bars are refreshed only when the shared maximum changes, and only the bars inside
            // the window are refreshed.
            if (AppInit.maxValue != maxValue) {
               AppInit.maxValue = maxValue;
               for (AppInit holder : boundHolders) {
                  boolean valueIsInRange = holder.getBarPosition() >= rangeStart && holder.getBarPosition() <= rangeEnd;
                  if (valueIsInRange) {
                     holder.refresh(); // 更新
                  }
               }
            }
         }
      }, 50);
   }
}
