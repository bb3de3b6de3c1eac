/*
 * Subclasses fill their views synchronously in bind(value), unlike ItemViewHolder's background
 * load.
 */
package ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that binds a value directly on the main thread.
 */
public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T value);
}
