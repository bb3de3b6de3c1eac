/*
 * Shows a calendar list with one row for each type-1 DateRange, built on CalendarBaseAdapter, and
 * remembers a current date to mark on its rows. scrollToMonthAt records that date, scrolls to the
 * date's row and pushes the date to the rows already on screen. Rows bound later get the date in
 * onBindItem.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.view.CalendarRow;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Calendar;

import ui.holder.DayViewHolder;

public class CalendarAdapter extends CalendarBaseAdapter<DayViewHolder> {

   protected Calendar currentDate;

   public CalendarAdapter(Context context) {
      super(context, 1);
   }

   @Override public DayViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
      DayViewHolder dayViewHolder = new DayViewHolder(inflater.inflate(R.layout.row_calendar_day, parent, false));
      return dayViewHolder;
   }

   @Override public void onBindItem(DayViewHolder holder, DateRange date, int position) {
      // Applies the remembered date before the base class binds the row.
      holder.setSelectedDate(currentDate, false);
      super.onBindItem(holder, date, position);
   }

   public void scrollToMonth(RecyclerView recyclerView, final Calendar date) {
      scrollToMonthAt(recyclerView, date, -1);
   }

   public void scrollToMonthAt(RecyclerView recyclerView, final Calendar date, int row) {
      currentDate = date;

      int position = DateRange.indexOf(date, 1);
      // A row other than -1 is an offset from the date's index. -1 means the position is chosen
      // from what is visible now.
      if (row != -1) {
         recyclerView.scrollToPosition(position + row);
      } else {
         // 対象の行の前後に1行分の余白を残してスクロール
         if (position <= ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) {
            recyclerView.scrollToPosition(position - 1);
         } else if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() <= position) {
            recyclerView.scrollToPosition(position + 1);
         } else {
            recyclerView.scrollToPosition(position);
         }
      }
      // Each child is cast, so every child of this RecyclerView must be a CalendarRow.
      int childCount = recyclerView.getChildCount();
      for (int i = 0; i < childCount; i++) {
         ((CalendarRow) recyclerView.getChildAt(i)).setSelectedDate(date, true);
      }
   }
}
