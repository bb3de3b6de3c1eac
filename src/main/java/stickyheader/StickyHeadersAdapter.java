/*
 * The contract StickyHeaderDecoration relies on. It calls getHeaderId for each position, creates
 * one header holder per distinct id, and binds it with a position from that header's group.
 */
package stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives the headers of a list for StickyHeaderDecoration: items with the same header id share one
 * header, drawn above the first of them and kept at the top while they scroll.
 */
public interface StickyHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    /** The header id of the item at position; NO_HEADER_ID for an item without a header. */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
