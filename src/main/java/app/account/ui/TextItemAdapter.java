/*
 * Shows a list of strings, inflating account_category_item for each row and writing the string
 * into its text_view TextView; BaseListAdapter calls onCreateItemHolder to build holders and
 * onBindItem to hand each value to a holder.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;

import ui.holder.BindableViewHolder;

public class TextItemAdapter extends BaseListAdapter<String, TextItemAdapter.TextViewHolder> {

    public TextItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(TextViewHolder holder, String value, int position) {
        holder.bind(value);
    }

    @Override
    public TextViewHolder onCreateItemHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new TextViewHolder(inflater.inflate(R.layout.account_category_item, parent, false));
    }

    /**
     * Declared as a non-static inner class, so each holder keeps a reference to its enclosing
     * adapter.
     */
    public class TextViewHolder extends BindableViewHolder<String> {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);

            // The view lookup runs once per holder, so bind only sets text on the stored TextView.
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }

        @Override
        public void bind(String value) {
            textView.setText(value);
        }
    }

}
