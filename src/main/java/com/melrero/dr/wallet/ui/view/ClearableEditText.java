/*
 * Adds a small clear icon at the right end of the text field and empties the field when that icon
 * is tapped.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrero.dr.wallet.R;

public class ClearableEditText extends DrawableClickEditText {

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearButton();
    }

    public final void initClearButton() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_small, 0);
        setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onDrawableClick(DrawableSide where) {
                // Only taps reported for the right-hand drawable clear the text; other sides are
                // ignored.
                if (where == DrawableSide.RIGHT) {
                    setText("");
                }
            }
        });
    }

}
