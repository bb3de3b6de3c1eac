/*
 * Draws one divider per visible child in onDraw, beneath the items, with a paint coloured from
 * R.color.divider. The orientation picks which edge of each child gets the line, and offset sets
 * where the line starts on the other axis.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;

/**
 * Lines between the table's columns (HORIZONTAL) or rows (VERTICAL), leaving the first offset
 * pixels across them (the title row) clear.
 */
public class TableDividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final int orientation;
    public final int offset;

    public TableDividerDecoration(Context context, int orientation, int offset) {
        this.orientation = orientation;
        this.offset = offset;
        paint.setColor(context.getResources().getColor(R.color.divider));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Draws a vertical line at the child's right edge, from offset down to the bottom.
                // For example, offset 48 and right 120 draw a line from (120,48) to (120,height).
                canvas.drawLine(child.getRight(), offset, child.getRight(), parent.getHeight(), paint);
            } else {
                // Draws a horizontal line at the child's bottom edge, from offset to the list's
                // right edge. The last visible child also gets a line.
                canvas.drawLine(offset, child.getBottom(), parent.getWidth(), child.getBottom(), paint);
            }
        }
    }
}
