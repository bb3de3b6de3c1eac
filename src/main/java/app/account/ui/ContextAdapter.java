/*
 * A base RecyclerView adapter that holds the context and a LayoutInflater built from it.
 * Subclasses in this package read both fields directly.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

abstract public class ContextAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    LayoutInflater inflater;
    Context context;


    public ContextAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
