/*
 * Shows shortcuts in a list with alternating row backgrounds. All other binding is left to
 * ShortcutViewHolder.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.receipt.Shortcut;
import com.melrero.dr.wallet.R;
import ui.holder.ShortcutViewHolder;

public final class StripedItemAdapter extends BaseListAdapter<Shortcut, ShortcutViewHolder> {

    public StripedItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(ShortcutViewHolder holder, Shortcut item, int position) {
        // 行ごとに背景色を交互に変える
        final View v = holder.itemView;
        // The color is chosen from the position on every bind, because a recycled view can move
        // between even and odd rows. Positions 0 and 2 get listBackgroundEven; positions 1 and 3
        // get listBackgroundOdd.
        v.setBackgroundColor(context.getResources().getColor((position % 2) == 0 ? R.color.listBackgroundEven : R.color.listBackgroundOdd));
        holder.bind(item);
    }

    @Override
    public ShortcutViewHolder onCreateItemHolder(LayoutInflater inflater,
                                                 ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.layout_shortcut, parent, false);
        return new ShortcutViewHolder(v);
    }
}
