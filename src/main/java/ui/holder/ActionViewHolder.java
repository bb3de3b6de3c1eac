/*
 * bind only records the row's item. loadItem also reports it to itemCallback, when one is set,
 * before an action.
 */
package ui.holder;

import android.view.View;

import app.receipt.ItemBase;

/**
 * Row whose buttons act on its item: loadItem selects the item before an action is requested.
 */
public abstract class ActionViewHolder<T extends ItemBase> extends BaseItemViewHolder {
    /**
     * Set by bind and by loadItem; null until the first of them runs.
     */
    public T item;

    public ActionViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        this.item = item;
    }

    public void loadItem(T item) {
        this.item = item;
        if (itemCallback != null) {
            itemCallback.onSelected(item);
        }
    }
}
