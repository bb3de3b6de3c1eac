/*
 * Turns a finger lift over the left or right compound drawable into a DrawableClickListener call
 * and consumes that event; other touches go on to the normal text-field handling.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that reports taps on its left or right compound drawable.
 */
public class DrawableClickEditText extends AppCompatEditText {

    public enum DrawableSide {
        LEFT, RIGHT
    }

    public interface DrawableClickListener {
        void onDrawableClick(DrawableSide where);
    }

    public DrawableClickListener drawableClickListener;

    public DrawableClickEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            // Compound drawables come as left, top, right, bottom, so index 0 is the left one and
            // index 2 the right one.
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            // The hit zone is the drawable's width inside the right padding: with width 400,
            // padding 16 and a 48 px drawable, x from 336 counts; the right side is tried before
            // the left.
            if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                drawableClickListener.onDrawableClick(DrawableSide.RIGHT);
                return true;
            }
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                drawableClickListener.onDrawableClick(DrawableSide.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
