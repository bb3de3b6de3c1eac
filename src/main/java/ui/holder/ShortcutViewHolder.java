/*
 * Holds a single text view and sets it to the shortcut's title on each bind, with no loading step
 * or visibility change.
 */
package ui.holder;

import app.receipt.Shortcut;

import android.view.View;
import android.widget.TextView;

import com.melrero.dr.wallet.R;

public final class ShortcutViewHolder extends BindableViewHolder<Shortcut> {
    public final TextView textView;

    public ShortcutViewHolder(View itemView) {
        super(itemView);
        View findViewById = itemView.findViewById(R.id.name);
        this.textView = (TextView) findViewById;
    }

    @Override
    public void bind(Shortcut shortcut) {
        this.textView.setText(shortcut.getTitle());
    }
}
