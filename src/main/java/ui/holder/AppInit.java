/*
 * Each bind labels the bar with its range, cancels any load still running for an earlier range and
 * starts a new one. When the load finishes, the bar redraws against the shared maxValue and the
 * adapter is told. isLoading is true while a load is in progress.
 */
package ui.holder;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.BarChartAdapter;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.view.BarChartItem;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.TaskExecutor;

/**
 * One bar of BarChartAdapter: loads its range's amount off the main thread through the adapter's
 * converter and scales the bar to maxValue, which all bars share.
 */
public class AppInit extends RecyclerView.ViewHolder {
    /**
     * Shared by every bar; init sets it back to 1, not 0, before a new chart.
     */
    public static int maxValue = 1;

    public BarChartAdapter adapter;
    public BarChartItem bar;
    public TextView label;
    public int value;
    public int barPosition;
    public AsyncTask<Object, Object, Integer> loader;

    /** Resets the shared scale for a new chart. */
    public static void init() {
        maxValue = 1;
    }

    public AppInit(View itemView, BarChartAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        bar = (BarChartItem) itemView.findViewById(R.id.bar);
        label = (TextView) itemView.findViewById(R.id.label);
    }

    public void bind(final DateRange range, int position, boolean selected) {
        barPosition = position;
        itemView.setSelected(selected);
        label.setText(CalendarUtils.formatRange(range, range.type));
        if (loader != null) {
            // A recycled holder must not show an old range's amount, and a cancelled AsyncTask
            // never reaches onPostExecute.
            loader.cancel(true);
        }
        loader = new AsyncTask<Object, Object, Integer>() {
            @Override
            public Integer doInBackground(Object... params) {
                return adapter.convertItem(range);
            }

            @Override
            public void onPostExecute(Integer amount) {
                // onPostExecute runs on the main thread, so the views can be touched here.
                value = amount;
                loader = null;
                refresh();
                adapter.scheduleUpdate();
            }
        };
        TaskExecutor.executeSafely(loader);
    }

    public boolean isLoading() {
        return loader != null;
    }

    public int getBarPosition() {
        return barPosition;
    }

    public void refresh() {
        // Example: a value of 300 with a maxValue of 1200 draws the bar at 0.25.
        bar.setValues(value, (float) value / maxValue, 1.0f);
    }
}
