/*
 * Shows a list of strings, each rendered through IconGlyphs.setFontelloText, and reports the
 * tapped string to an optional listener.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.IconGlyphs;

import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextHolder> {
    public LayoutInflater inflater;

    public List<String> items;

    public Context context;

    public OnTextSelectedListener listener;

    public void setListener(OnTextSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTextSelectedListener {
        void onSelected(String text);
    }

    public TextListAdapter(Context context, List<String> items) {
        // Keeps the caller's list. With no setter or notify call here, later changes to that list
        // must be announced to RecyclerView from outside.
        this.items = items;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    public static class TextHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(inflater.inflate(R.layout.list_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(final TextHolder holder, final int position) {
        IconGlyphs.setFontelloText(holder.textView, items.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after the rows were bound
                // still receives their taps.
                if (listener != null) {
                    // Uses the position captured at bind time, so the string reported is whatever
                    // sits at that index when the row is tapped.
                    listener.onSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
