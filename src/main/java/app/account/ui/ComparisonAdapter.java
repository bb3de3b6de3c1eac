/*
 * Shows one row per period of the given span, comparing each column's value with the period before
 * it, and keeps the column area of every row scrolled in step. onCreateViewHolder inflates one
 * column per data source column and registers the row's scroll view for syncing. onBindViewHolder
 * sets the row title and starts a background load; its result fills the columns with amounts and
 * up/down arrows. ComparisonDataSource supplies the column count, the values, which direction
 * counts as good, and the tap handling.
 */
package app.account.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.view.ObservableScrollView;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 比較カレンダーのRecyclerViewアダプタ
 */
public class ComparisonAdapter extends RecyclerView.Adapter<ComparisonAdapter.ComparisonHolder> {

    /**
     * スクロールを同期させるためのScrollView
     */
    public ArrayList<ObservableScrollView> scrollViews = new ArrayList<ObservableScrollView>();

    public LayoutInflater inflater;

    public Context context;

    public ComparisonDataSource dataSource;

    /**
     * 同期されたスクロールオフセット
     */
    public int scrollOffset = 0;

    /**
     * 期間の単位
     */
    public int span;

    public static class ComparisonHolder extends RecyclerView.ViewHolder {
        public ObservableScrollView scrollView;
        public LinearLayout columnsContainer;
        public List<TextView> balanceViews;
        public TextView titleView;
        /**
         * The pending load for the holder's current binding, kept so that a rebind can cancel it.
         */
        public AsyncTask asyncLoad;

        public ComparisonHolder(View itemView, List<TextView> balanceViews) {
            super(itemView);
            this.balanceViews = balanceViews;
            scrollView = (ObservableScrollView) itemView.findViewById(R.id.scroll_view);
            titleView = (TextView) itemView.findViewById(R.id.text_range_title);
            columnsContainer = (LinearLayout) itemView.findViewById(R.id.layout_balance_container);
        }
    }

    public ComparisonAdapter(Context context, ComparisonDataSource dataSource, int span) {
        this.context = context;
        this.dataSource = dataSource;
        inflater = LayoutInflater.from(context);
        this.span = span;
    }

    /**
     * Every registered scroll view forwards its movement to all the others and records the
     * vertical offset. Rows created later start from that offset.
     */
    public void bindScrollView(final ObservableScrollView scrollView) {
        scrollViews.add(scrollView);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollListener() {

            @Override
            public void onScrolled(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                for (ScrollView view : scrollViews) {
                    // The view that produced the event is skipped, so it is not scrolled onto
                    // itself.
                    if (view != scrollView) {
                        view.scrollTo(x, y);
                    }
                }
                scrollOffset = y;
            }
        });
    }

    @Override
    public void onBindViewHolder(final ComparisonHolder holder, int i) {

        // Position i is the period index for the span, and i - 1 is the period it is compared
        // with. For position 0 that is index -1.
        final DateRange range = DateRange.ofTypeForward(i, span);
        // 比較対象
        final DateRange previousRange = DateRange.ofTypeForward(i - 1, span);

        // A recycled holder may still have a load running for its earlier position. Cancelling it
        // keeps stale values out of the reused columns.
        if (holder.asyncLoad != null) {
            holder.asyncLoad.cancel(true);
        }

        String title = CalendarUtils.formatRange(range, span);
        holder.titleView.setText(title);
        // Columns are hidden at once and faded in only after the new values are in place.
        AnimationUtil.fadeOut(holder.columnsContainer, 0);

        holder.asyncLoad = new AsyncTask<Object, Object, List<Pair<Integer, Integer>>>() {
            @Override
            public List<Pair<Integer, Integer>> doInBackground(Object[] params) {
                // The short low-priority sleep lets a row that is scrolled past quickly be
                // cancelled before it queries the data source. cancel(true) interrupts the sleep,
                // and the isCancelled check then returns null instead of comparing.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isCancelled()) {
                    return null;
                }
                return dataSource.comparePeriods(range, previousRange);
            }

            @Override
            public void onPostExecute(List<Pair<Integer, Integer>> result) {
                // null marks a cancelled load, so the columns stay hidden.
                if (result == null) {
                    // キャンセルされた
                    return;
                }
                // result must hold at least getCount pairs in column order, each with the current
                // value first and the previous value second.
                for (int n = 0; n < dataSource.getCount(); n++) {
                    final TextView view = holder.balanceViews.get(n);
                    Pair<Integer, Integer> pair = result.get(n);
                    final Integer value = pair.first;
                    final Integer previousValue = pair.second;
                    view.setText(StringUtil.formatYen(value));
                    // 増減記号
                    if (dataSource.isReversed(n)) {
                        if (value < previousValue) {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_good, 0, 0, 0);
                        } else if (value > previousValue) {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_bad, 0, 0, 0);
                        } else {
                            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    } else {
                        if (value > previousValue) {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_good, 0, 0, 0);
                        } else if (value < previousValue) {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_bad, 0, 0, 0);
                        } else {
                            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                    // The listener is built per column with this row's range, so a tap refers to
                    // the period the row shows.
                    view.setOnClickListener(dataSource.createClickListener(n, range));
                }
                AnimationUtil.fadeInFor(holder.columnsContainer, 100);
            }
        };
        TaskExecutor.executeSafely(holder.asyncLoad);
    }

    @Override
    public ComparisonHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comparison_calendar_row,
                viewGroup,
                false);
        final ComparisonHolder holder = new ComparisonHolder(view, new ArrayList<TextView>());
        // Registration happens once per created holder, so recycled rows stay synced without
        // registering again on each bind.
        bindScrollView(holder.scrollView);

        // カラムセットを追加する
        for (int n = 0; n < dataSource.getCount(); n++) {
            View balanceColumn = inflater.inflate(R.layout.layout_pl_column_4, holder.columnsContainer, false);
            holder.balanceViews.add((TextView) balanceColumn.findViewById(R.id.text_column_balance));
            holder.columnsContainer.addView(balanceColumn);
        }
        // The scroll is posted so it runs after the row is laid out, which aligns a new row with
        // the shared scrollOffset.
        holder.scrollView.post(new Runnable() {
            @Override
            public void run() {
                holder.scrollView.scrollTo(0, scrollOffset);
            }
        });
        return holder;
    }


    @Override
    public int getItemCount() {
        return DateRange.currentIndex(span) * 2;
    }

    /**
     * Supplies everything specific to the columns. getCount and comparePeriods must agree on the
     * number and order of columns.
     */
    public interface ComparisonDataSource {
        /**
         * カラムの数を返す
         */
        int getCount();

        /**
         * カラムが減少を好ましい状態とするかを返す
         *
         * @param position カラムの位置
         */
        boolean isReversed(int position);

        /**
         * ふたつの期間を比較し、それぞれの値をカラムの順番に従って返す
         */
        List<Pair<Integer, Integer>> comparePeriods(DateRange range, DateRange previousRange);

        /**
         * セルがタップされたときの処理リスナを返す
         *
         * @param columnIndex カラムの順番に従ったIndex
         * @param range       関連する期間
         */
        View.OnClickListener createClickListener(final int columnIndex, final DateRange range);
    }

}
