package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.melrero.dr.wallet.util.AnimationUtil;

/**
 * A text view that can be adjusted its font size to fill the view.
 *
 */
public class FontFitTextView extends TextView {

    /**
     * Contract for a fitting probe: the sign alone steers the size search, and 0 ends it at once
     * with that size.
     */
    public static interface TextMeasurer {

        /**
         * Measures the height of a text using the given text size, then returns whether the text is too big, too small
         * or just right (as a signed int).
         * @param size
         * @param rect
         * @return  < 0 if the available space is too big for the text (i.e. need to increase the text size)
         *          > 0 if the text is too big for the available space (i.e. need to decrease the text size)
         *          = 0 if the available space fits the text exactly (i.e. no need to change the text size)
         */
        int measure(int size, RectF rect);

    }

    /** Maximum number of lines. */
    private int maxLines;

    /** Available area for text fitting. */
    private RectF availableRect;

    /** Target area to be covered by the text. */
    private RectF textRect = new RectF();

    /** Work paint for text fitting. */
    private TextPaint workPaint;

    /** Multiplier for line spacing. */
    private float lineSpacingMultiplier = 1.0f;

    /** Additive for line spacing. */
    private float lineSpacingExtra = 0.0f;

    /** Minimum text size (pixels) for text fitting. */
    private float minTextSize = AnimationUtil.dpToPx(6);

    /** The measure method. */
    private final TextMeasurer measurer = new TextMeasurer() {
        // Never returns 0, so the search always narrows until lo passes hi. Uses availableWidth,
        // which fitText sets before each search.
        @Override
        public int measure(int size, RectF rect) {
            workPaint.setTextSize(size);
            String text = getText().toString();
            // A single line is measured unwrapped, with the font spacing as its height.
            if(getMaxLines() == 1) {
                textRect.bottom = workPaint.getFontSpacing();
                textRect.right = workPaint.measureText(text);
            } else {
                StaticLayout layout = new StaticLayout(text, workPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                        lineSpacingExtra, true);
                // -1 means no line limit. Wrapping past the limit counts as too big even if the
                // height would fit.
                if(getMaxLines() != -1 && layout.getLineCount() > getMaxLines())
                    return 1;
                textRect.bottom = layout.getHeight();
                int maxWidth = -1;
                for(int i = 0; i < layout.getLineCount(); i++)
                    if(maxWidth < layout.getLineWidth(i))
                        maxWidth = (int)layout.getLineWidth(i);
                textRect.right = maxWidth;
            }
            // Moved to the origin so that contains() compares sizes only, since availableRect also
            // starts at 0,0.
            textRect.offsetTo(0, 0);
            if(rect.contains(textRect))
                return -1;
            else
                return 1;
        }
    };

    /** Original text size. */
    private float originalTextSize;

    /** Text size cache. */
    private SparseIntArray sizeCache;

    /** Is ready for text fitting. */
    private boolean ready;

    /** Available width. */
    private int availableWidth;

    /** Whether text-size cache is used. */
    private boolean cacheEnabled = true;

    @SuppressWarnings("unused")
    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Searches sizes start to end - 1; end itself is never tried. If start >= end the loop is
     * skipped and start is returned.
     */
    private int binarySearch(int start, int end, TextMeasurer measurer, RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        while(lo <= hi) {
            // Unsigned shift keeps the midpoint positive even if lo + hi overflows int.
            mid = (lo + hi) >>> 1;
            int midValue = measurer.measure(mid, availableSpace);
            if(midValue < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if(midValue > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        // make sure to return last best
        // this is what should always be returned
        return lastBest;
    }

    /**
     * The cache is keyed by text length only, so two texts of equal length share one fitted size
     * until the cache is cleared.
     */
    private int findFittingSize(int start, int end, TextMeasurer measurer, RectF availableSpace) {
        if(!cacheEnabled)
            return binarySearch(start, end, measurer, availableSpace);

        String text = getText().toString();
        int textLen = text == null ? 0 : text.length();
        // SparseIntArray returns 0 for a missing key, so a fitted size of 0 is never reused and is
        // searched again.
        int fontSize = sizeCache.get(textLen);
        if(fontSize != 0)
            return fontSize;

        fontSize = binarySearch(start, end, measurer, availableSpace);
        sizeCache.put(textLen, fontSize);

        return fontSize;
    }

    /**
     * Runs after the TextView constructor. Until ready is set, fitText returns at once, so
     * overrides called during construction do not fit.
     */
    private void initialize() {
        workPaint = new TextPaint(getPaint());
        originalTextSize = getTextSize();
        availableRect = new RectF();
        sizeCache = new SparseIntArray();
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingExtra = getLineSpacingExtra();

        // A maxLines of 0 is treated as -1, meaning no line limit.
        if(this.maxLines == 0)
            maxLines = -1;

        ready = true;
    }

    /***
     * Sets the max lines, then fits the text.
     * @param  maxLines The max number of lines
     */
    @Override
    public void setLines(int maxLines) {
        super.setLines(maxLines);
        this.maxLines = maxLines;

        refitText();
    }

    /***
     * Sets the max lines, then fits the text.
     * @param  maxLines The max number of lines
     */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;

        refitText();
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    /***
     * Sets single line, then fit the text.
     * @param singleLine Whether to set single line
     */
    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);

        if(singleLine)
            maxLines = 1;
        else
            maxLines = -1;

        refitText();
    }

    /***
     * Sets single line, then fit the text.
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine();

        maxLines = 1;

        refitText();
    }

    /***
     * Sets text-size, then fit the text.
     * @param unit The dimension unit
     * @param size The text size in the given dimension
     */
    @Override
    public void setTextSize(int unit, float size) {
        // Does not call super; the value only becomes the upper bound of the search, and fitText
        // applies the fitted size.
        Context context = getContext();
        Resources r;

        if(context == null)
            r = Resources.getSystem();
        else
            r = context.getResources();

        originalTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        // Cached sizes depend on the upper bound, so they are dropped when it changes.
        sizeCache.clear();
        fitText(getText().toString());
    }

    /***
     * Sets the line spacing used for fitting the text.
     * @param add The additive
     * @param mult The multiplier
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        // Does not refit; the new spacing takes effect on the next fit.
        super.setLineSpacing(add, mult);

        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /***
     * Sets the text size, then fits the text.
     * @param size The text size in pixels
     */
    @Override
    public void setTextSize(float size) {
        originalTextSize = size;
        sizeCache.clear();
        fitText(getText().toString());
    }

    /***
     * Sets the minimum text size, then fits the text.
     * @param minTextSize The minimum text size in pixels
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        refitText();
    }

    private void refitText() {
        fitText(getText().toString());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Cleared even when the size is unchanged, because the cache is keyed by text length, not
        // by view size.
        sizeCache.clear();
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if(width != oldWidth || height != oldHeight)
            refitText();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refitText();
    }

    /***
     * Sets the text then fits into the text view.
     * @param text The text
     * @param type The type of the text
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        fitText(getText().toString());
    }

    private void fitText(String text) {
        if(!ready)
            return;

        // The search range is minTextSize up to, but not including, originalTextSize, both
        // truncated to whole pixels.
        int startSize = (int)minTextSize;
        int startLims = (int)originalTextSize;

        int height = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        availableWidth = width;
        availableRect.right = width;
        availableRect.bottom = height;
        // Before layout the measured width is 0, so padding makes it negative and fitting is
        // skipped. Height is not checked.
        if(width < 0)
            return;

        // Calls super so the fitted size does not replace originalTextSize or start another fit.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findFittingSize(startSize, startLims, measurer, availableRect));
    }
}
