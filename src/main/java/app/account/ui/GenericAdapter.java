/*
 * Base for RecyclerView adapters where subclasses supply holder creation, item lookup by position
 * and item binding. onBindViewHolder runs the subclass bind first and then, when a selection
 * listener is present, makes the row report its item on tap.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.SelectionListener;

public abstract class GenericAdapter<T, VH extends RecyclerView.ViewHolder> extends ContextAdapter<VH> {
    public SelectionListener<T> listener;

    public void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    public GenericAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(inflater, parent, viewType);
    }

    public abstract VH onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The tap calls getItem again with the position captured at bind time, so it reports
        // whatever item sits at that index when the row is tapped. A listener set later reaches
        // rows only once they are bound again.
        onBindItem(holder, getItem(position), position);

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelected(getItem(position));
                }
            });
        }
    }

    public abstract T getItem(int position);

    public abstract void onBindItem(VH holder, T item, int position);
}
