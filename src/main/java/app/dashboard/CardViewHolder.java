/*
 * Base holder for dashboard cards that binds a DateRange, skips rebinding when nothing in the
 * database changed since the last bind, and can hold back delayed binding while a supplier reports
 * that delay is on. Visibility changes go to an adapter listener: shown through onItemClick,
 * hidden through onItemLongClick.
 */
package app.dashboard;

import android.os.Handler;
import android.view.View;

import app.account.ui.BaseListAdapter;
import app.db.DatabaseHelper;
import com.melrero.dr.wallet.util.DateRange;
import ui.holder.BaseBindingHolder;
import util.async.Supplier;

import java.util.Date;

public abstract class CardViewHolder<D> extends BaseBindingHolder<DateRange, D> {

    /**
     * Time of the last real bind; null means the holder was never bound, which forces the next
     * bind.
     */
    public Date lastBoundAt;
    public DateRange item;
    public BaseListAdapter.ItemListener<CardViewHolder> listener;
    public Supplier<Boolean> delayEnabled;

    public CardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * delayEnabled must be set through setDelayEnabled before this runs, because it is read
     * without a null check.
     */
    @Override
    public void bindDelayed(D data) {
        // While delaying is on, check again every 10 ms
        if (delayEnabled.get()) {
            // The no-argument Handler uses the current thread's looper, so each retry runs on the
            // thread that called bindDelayed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CardViewHolder.this.bindDelayed(data);
                }
            }, 10);
        } else {
            super.bindDelayed(data);
        }
    }

    @Override
    public void bind(DateRange item) {
        // With caching on, a second bind skips super.bind unless DatabaseHelper reports an update
        // after lastBoundAt; item is recorded either way.
        if (!isCacheEnabled() ||
                lastBoundAt == null ||
                DatabaseHelper.isUpdatedAfter(lastBoundAt)) {
            super.bind(item);
            lastBoundAt = new Date();
        }
        this.item = item;
    }

    /**
     * Subclasses can return false to rebind on every call.
     */
    public boolean isCacheEnabled() {
        return true;
    }

    public void notifyShown() {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    public void notifyHidden() {
        if (listener != null) {
            listener.onItemLongClick(this);
        }
    }

    public void setDelayEnabled(Supplier<Boolean> delayEnabled) {
        this.delayEnabled = delayEnabled;
    }

    public void setListener(BaseListAdapter.ItemListener<CardViewHolder> listener) {
        this.listener = listener;
    }

}
