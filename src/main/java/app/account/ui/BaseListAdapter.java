/*
 * Keeps the displayed items in a mutable list and turns each list change into the matching
 * RecyclerView notification, so subclasses only create and bind holders. Inserts check the
 * attached layout manager so that a list scrolled to the top shows new items added at the head.
 * setLayoutManager has to be called before addItem or addItems; otherwise they return without
 * inserting anything. Lookups for removal and change go by equals through indexOf.
 */
package app.account.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 項目をリストで保持するアダプタ
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends GenericAdapter<T, VH> {

    /**
     * Click callbacks for items. Nothing in this class calls them, so subclasses or holders decide
     * when they fire.
     */
    public static interface ItemListener<T> {
        /**
         * 項目が長押しされた
         */
        public void onItemLongClick(T item);

        /**
         * 項目が短押しされた
         */
        public void onItemClick(T item);
    }

    /**
     * すべて表示中の項目リスト
     */
    public List<T> items = new ArrayList<T>();

    /**
     * レイアウトマネージャ
     */
    public RecyclerView.LayoutManager layoutManager;

    public BaseListAdapter(Context context) {
        super(context);
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * @param item     追加項目
     * @param position 項目の位置
     */
    public void addItem(T item, int position) {
        // visible is the last visible position. For a staggered grid only the first span's entry
        // is read.
        int visible;
        try {
            if (layoutManager instanceof LinearLayoutManager) {
                visible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                visible = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(new int[2])[0];
            } else {
                return;
            }
        } catch (NullPointerException ex) {
            return;
        }
        // -1 means nothing is laid out yet, for example on an empty list, and is treated as being
        // at the top.
        if (visible == -1) {
            visible = 0;
        }
        items.add(position, item);
        notifyItemInserted(position);
        // The list scrolls back to 0 only when the item goes in at the head and the user was at
        // the top. Otherwise the current scroll position is kept.
        if (position == 0 && visible == 0) {
            // 先頭にいた場合
            layoutManager.scrollToPosition(0);
        }
    }


    /**
     * @param item     追加項目リスト
     * @param position 項目の位置（0->先頭）
     * @param scroll   true->無条件にスクロール
     */
    public void addItems(List<T> item, int position, boolean scroll) {
        int visible;
        if (layoutManager instanceof LinearLayoutManager) {
            visible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            visible = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(new int[2])[0];
        } else {
            return;
        }
        if (visible == -1) {
            visible = 0;
        }
        items.addAll(position, item);
        notifyItemRangeInserted(position, item.size());
        // スクロール判定
        if (scroll || (position == 0 && visible == 0)) {
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 項目をすべて削除する
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * この一覧が項目を含むかを返す
     */
    public boolean containsItem(T item) {
        return items != null && items.contains(item);
    }

    /**
     * @return the items
     */
    public List<T> getItems() {
        return items;
    }

    public void notifyItemChanged(T item) {
        int position = items.indexOf(item);
        notifyItemChanged(position);
    }

    /**
     * 項目を内部から削除する
     */
    public void removeItem(T item) {

        // indexOf matches by equals, so the first equal item is removed. An absent item leaves
        // both the list and the view unchanged.
        int position = items.indexOf(item);
        if (position == -1) {
            // マッチせず
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * @param items the items to set
     */
    public void setItems(List<T> items) {
        // A null argument keeps the current list but still redraws everything. A non-null list is
        // stored as given, not copied, so later changes the caller makes to it show up in the
        // adapter.
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }


}
