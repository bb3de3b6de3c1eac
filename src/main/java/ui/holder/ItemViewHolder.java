/*
 * bind starts a background load for the item and hands the result to bindDelayed on the main
 * thread. Subclasses may override bindDelayed to change when bindData runs.
 */
package ui.holder;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.util.TaskExecutor;

/**
 * Row holder that loads its data off the main thread and binds it on the main thread.
 * Subclasses provide loadData() and bindData().
 * @param <T> type of the item the row is bound to
 * @param <U> type of the loaded data
 */
public abstract class ItemViewHolder<T, U> extends RecyclerView.ViewHolder {
    public final Context context;
    /**
     * The latest load; only its result is bound.
     */
    private AsyncTask<Object, Object, U> loadTask;

    public ItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public void bind(final T item) {
        loadTask = new AsyncTask<Object, Object, U>() {
            @Override
            public U doInBackground(Object... params) {
                return loadData(item);
            }

            @Override
            public void onPostExecute(U data) {
                // A later bind has replaced loadTask, so a stale result for a recycled row is
                // dropped rather than shown. The old task is not cancelled and still runs
                // loadData.
                if (loadTask == this) {
                    bindDelayed(data);
                }
            }
        };
        TaskExecutor.executeSafely(loadTask);
    }

    /** Called on the main thread with the loaded data; binds it at once unless overridden. */
    public void bindDelayed(U data) {
        bindData(data);
    }

    public abstract U loadData(T item);

    public abstract void bindData(U data);
}
