/*
 * Adds a final rootView, the same view as itemView, to the load-then-bind holder.
 */
package ui.holder;

import android.view.View;

/**
 * An ItemViewHolder that keeps its root view, for holders that fill it themselves.
 */
public abstract class BaseBindingHolder<T, D> extends ItemViewHolder<T, D> {
    public final View rootView;

    public BaseBindingHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }
}
