/*
 * Measures an image so it fills the offered width, with a height that follows the drawable's
 * aspect ratio; when resizing is off or there is no drawable, the normal measurement is used.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView{
    public Boolean resizable = true;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!resizable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Drawable drawable = getDrawable();
        if (null == drawable) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 300 with a 400×200 drawable gives 150; ceil rounds fractional
        // heights up.
        int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
        setMeasuredDimension(width, height);
    }

    /**
     * A change takes effect at the next measure pass; no new layout is requested here.
     */
    public void setResizable(Boolean resizable) {
        this.resizable = resizable;
    }
}
