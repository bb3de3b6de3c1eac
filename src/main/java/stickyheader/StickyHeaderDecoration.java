/*
 * Works with a StickyHeadersAdapter to reserve space above each group's first item and to draw
 * header views over the list. Headers are not list children. getHeader builds one holder per
 * header id, caches it, and rebinds and measures it on every request. onDrawOver then draws it
 * onto the canvas at the computed offset.
 */
package stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a StickyHeadersAdapter's headers: each above the first item of its group, and the current
 * group's header pinned to the top until the next header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public static final long NO_HEADER_ID = -1L;

    public final StickyHeadersAdapter adapter;
    /**
     * Holders keyed by header id. They stay until clearHeaderCache runs, after which the next
     * getHeader creates fresh ones.
     */
    public final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    public StickyHeaderDecoration(StickyHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearHeaderCache() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only a group's first item gets the gap, so a group of five items is pushed down once, by
        // the header's measured height.
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && startsGroup(position)) {
            outRect.set(0, getHeader(parent, position).itemView.getHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    public boolean hasHeader(int position) {
        return adapter.getHeaderId(position) != NO_HEADER_ID;
    }

    public boolean startsGroup(int position) {
        // Position 0 always starts a group; otherwise a change of header id from the item above
        // starts one.
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headerCache.put(key, holder);
        }
        // Rebinding on every call lets one cached holder serve whichever position of its group
        // asks.
        adapter.onBindHeaderViewHolder(holder, position);
        View header = holder.itemView;
        // The width is the parent's width less its horizontal padding, or the header's own width.
        // The height is unspecified, so the header takes its natural height.
        int widthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams() == null ? ViewGroup.LayoutParams.MATCH_PARENT : header.getLayoutParams().width);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // The header is laid out at the origin; drawing places it later by translating the canvas.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return holder;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        long previousId = NO_HEADER_ID;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !hasHeader(position)) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            // The first visible child's group is pinned; below it, only the start of a group draws.
            if (i != 0 && (headerId == previousId || !startsGroup(position))) {
                continue;
            }
            previousId = headerId;
            View header = getHeader(parent, position).itemView;
            // The header sits directly above its child: a child at y 200 with a 40-high header
            // draws it at 160.
            int top = (int) child.getY() - header.getHeight();
            if (i == 0) {
                // Example: with a 40-high header and the first child at y -100, top is max(0,
                // -140) = 0. If the next group's first child is at y 60, its header starts at 20,
                // so top becomes min(0, 20 - 40) = -20 and the pinned header slides up by 20.
                top = Math.max(0, top);
                // The next group's header pushes the pinned one up.
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && hasHeader(nextPosition) && startsGroup(nextPosition)) {
                        int nextTop = (int) next.getY() - getHeader(parent, nextPosition).itemView.getHeight();
                        top = Math.min(top, nextTop - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            // The header is drawn at the child's left edge; save and restore keep the translation
            // from leaking into later draws.
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
