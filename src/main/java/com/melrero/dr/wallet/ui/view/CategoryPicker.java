/*
 * Shows categories as a grid of square cells with a fixed add/edit entry after them, and reports
 * which one the user taps. Categories for the side chosen by isExpense are fetched on a background
 * task, and the result triggers a new layout and a redraw. onMeasure derives the column count from
 * the width and the height from the row count. Touches track the pressed cell from down to up; a
 * matching up either selects a category and notifies the pick listener or opens the category
 * management screen. While attached, the view listens on EventBus for category changes and
 * reloads.
 */
package com.melrero.dr.wallet.ui.view;

import events.CategoryChangedEvent;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.activity.CategoryManageActivity;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.FontCache;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.TaskExecutor;

import callback.CategoryPickCallback;

import java.util.List;

public class CategoryPicker extends View {

    /**
     * Passed to the category query and to the management screen; setIsExpense sets it and reloads.
     */
    public Boolean isExpense;
    /**
     * Loaded categories with addCategory always last; while it is null the view measures to zero
     * height and ignores touches.
     */
    public List<Category> categories;
    /**
     * Pseudo-category for the add/edit cell, told apart by reference; tapping it opens the
     * management screen instead of selecting it.
     */
    public Category addCategory;
    /**
     * Drawn with a light tint and a border; matched to cells by id.
     */
    public Category selected;
    /**
     * Category under the finger from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, drawn with a
     * stronger tint.
     */
    public Category pressedCategory;
    public CategoryPickCallback pickListener;

    /**
     * Recomputed in each onMeasure from the available width.
     */
    public int columns;
    public int touchDownX;
    public int touchDownY;
    /**
     * Target cell edge of 64dp; drawn cells use the actual view size divided by columns and rows
     * instead.
     */
    public float cellSize;
    public float density;

    public Paint iconPaint;
    public Paint labelPaint;
    public Paint highlightPaint;
    public Paint borderPaint;
    public Paint gridPaint;
    public Paint emptyCellPaint;

    public CategoryPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Builds the add/edit entry with its glyph and the normal text colour, then the paints; icon
     * and label are centre-aligned so drawCategory can pass the cell's middle x.
     */
    public final void initPaints() {
        addCategory = new Category("\u8ffd\u52a0\u30fb\u7de8\u96c6", true, true,
                IconGlyphs.addEditIcon, 0, getContext().getResources().getColor(R.color.normal_text));
        density = AnimationUtil.dpToPx(1.0f);
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyCellPaint = new Paint();

        labelPaint.setTextSize(9 * density);
        labelPaint.setColor(getResources().getColor(R.color.month_text));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        iconPaint.setTextSize(22 * density);
        iconPaint.setTypeface(FontCache.getTypeface(FontCache.FontName.FONTELLO));
        iconPaint.setShadowLayer(2.0f * density, 1.0f * density, 1.0f* density, getResources().getColor(R.color.shadow_color));
        iconPaint.setTextAlign(Paint.Align.CENTER);
        // The 4dp stroke is drawn on a rectangle inset by 2dp, so its outer edge meets the cell
        // edge.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * density);
        gridPaint.setColor(getResources().getColor(R.color.listview_divider));
        gridPaint.setStrokeWidth(1 * density);
        emptyCellPaint.setColor(getResources().getColor(R.color.primary_dark));
        cellSize = 64 * density;
    }

    public void refresh() {
        reloadCategories();
    }

    /**
     * Queries in the background, then on the UI thread appends addCategory and requests a new
     * layout, because the row count and height may change.
     */
    public final void reloadCategories() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<Category>>() {
            @Override
            public List<Category> doInBackground(Object... params) {
                List<Category> categories = Category.findAllSorted(isExpense);
                return categories;
            }

            @Override
            public void onPostExecute(List<Category> result) {
                // Appending here keeps the add/edit cell last after every reload.
                result.add(addCategory);
                categories = result;
                requestLayout();
                invalidate();
            }
        });
    }

    public Category getSelectedCategory() {
        return selected;
    }

    public CategoryPicker setPickListener(CategoryPickCallback pickListener) {
        this.pickListener = pickListener;
        return this;
    }

    /**
     * Draws the icon with its baseline at the cell's vertical centre and the name 12dp above the
     * bottom, both at the cell's middle x. A pressed match adds a tint of alpha 100; a selected
     * match adds a tint of alpha 20 plus a border in the category's colour. Both checks compare
     * ids rather than references.
     */
    public final void drawCategory(Canvas canvas, Category c, int left, int top, int right, int bottom) {
        int color = c.getColor();
        iconPaint.setColor(color);
        String iconCode = c.getIconCode();
        canvas.drawText(iconCode, (left + right)/2, (top + bottom)/2, iconPaint);
        String label = c.getName();
        canvas.drawText(label, (left + right) / 2 , bottom - 12*density, labelPaint);
        if (pressedCategory != null && pressedCategory.getId().equals(c.getId())) {
            highlightPaint.setColor(color);
            highlightPaint.setAlpha(100);
            canvas.drawRect(left, top, right, bottom, highlightPaint);
        }
        if (selected != null && selected.getId().equals(c.getId())) {
            highlightPaint.setColor(color);
            highlightPaint.setAlpha(20);
            canvas.drawRect(left, top, right, bottom, highlightPaint);
            borderPaint.setColor(color);
            canvas.drawRect(left + 2 * density, top + 2 * density, right - 2 * density, bottom - 2 * density, borderPaint);
        }
    }

    /**
     * Maps a point to a list index using the same cell sizes as onDraw; points outside the view
     * give -1. Indexes are clamped because integer division leaves spare pixels at the edges:
     * width 1080 with 5 columns gives 216 px cells, so x = 1080 gives 5, clamped to column 4.
     * Empty cells in the last row give indexes past the list, so callers check the range.
     */
    public final int indexAt(final int x, final int y) {
        int rows = (int) Math.ceil((double) categories.size() / columns);
        int w = getWidth()/columns;
        int h = getHeight()/rows;
        if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
            return -1;
        }
        int clippedX = AppUtil.clamp(x / w, 0, columns - 1);
        int clippedY = AppUtil.clamp(y / h, 0, rows - 1);
        return clippedX + clippedY*columns;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check stops a repeated attach from registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus while attached; reloads so category edits made elsewhere show up.
     */
    public void onEvent(CategoryChangedEvent event) {
        reloadCategories();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        // Columns are the number of whole 64dp cells that fit. Example: width 1080 at density 3
        // gives cellSize 192 and 5 columns; 12 categories plus the add entry make 13 cells, so 3
        // rows and a height of 576.
        columns = (int) (width / cellSize);
        if (categories == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        double rows = Math.ceil((double) categories.size() / columns);
        setMeasuredDimension(width, (int) (rows * cellSize));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (categories == null || categories.size() == 0) {
            return;
        }

        final int w = getWidth(), h = getHeight();
        int rows = (int) Math.ceil((double) categories.size() / columns);
        // Cell sizes come from the actual view size, so the grid fills the view even when it
        // differs from the measured size.
        int width = w/columns, height = h/rows;
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                int idx = columns * j + i;
                if (idx < categories.size()) {
                    Category category = categories.get(idx);
                    if (category == addCategory) {
                        // 追加ボタン用背景描画
                        canvas.drawRect(i * width, j * height, (i+1) * width, (j+1) * height, emptyCellPaint);
                    }
                    drawCategory(canvas, category, i * width, j * height, (i + 1) * width, (j + 1) * height);
                }
                else {
                    // Cells past the end of the list get the same background as the add/edit cell.
                    canvas.drawRect(i * width, j * height, (i+1) * width, (j+1) * height, emptyCellPaint);
                }
            }
        }
        // grid描画
        for (int j = 1; j < rows; j++) {
            // Only interior lines are drawn; the outer edges get none.
            canvas.drawLine(0, j * height, w, j * height, gridPaint);
        }
        for (int i = 1; i < columns; i++) {
            canvas.drawLine(i * width, 0, i * width, h, gridPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (categories == null){
            // 初期化されてない.
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int upX = (int) ev.getX(), upY = (int) ev.getY();
            int idx = indexAt(upX, upY);
            // A pick happens only when down and up fall in the same cell and it holds a list
            // entry, so sliding to another cell cancels the tap.
            if (indexAt(touchDownX, touchDownY) == idx && AppUtil.isIntInRange(idx, 0, categories.size() - 1)){
                Category selectedCategory = categories.get(idx);
                if (selectedCategory != addCategory) {
                    // selected is set before the listener is called, and the listener always
                    // receives false as its second argument here.
                    selected = selectedCategory;
                    if (pickListener != null) {
                        pickListener.onCategoryPicked(selectedCategory, false);
                    }
                }
                else {
                    // The add/edit entry opens the management screen, passing isExpense as the
                    // is_expense extra.
                    Intent intent = new Intent(getContext(), CategoryManageActivity.class);
                    intent.putExtra("is_expense", isExpense);
                    getContext().startActivity(intent);
                }
            }
            // The pressed tint is cleared on every up, whether or not a pick happened.
            this.pressedCategory = null;
            invalidate();
            return true;
        }
        else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture clears the tint without picking, and the event is not consumed.
            this.pressedCategory = null;
            invalidate();
        }
        else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) ev.getX();
            touchDownY = (int) ev.getY();
            int idx = indexAt(touchDownX, touchDownY);
            if (AppUtil.isIntInRange(idx, 0, categories.size() - 1)) {
                // The add/edit cell never gets the pressed tint.
                if (categories.get(idx) != addCategory) {
                    pressedCategory = categories.get(idx);
                }
                invalidate();
            }
            // Down is consumed even outside any entry so the following up is still delivered.
            return true;
        }
        return false;
    }

    public void setIsExpense(Boolean isExpense) {
        // The new list arrives asynchronously, so categories keeps its old contents until the load
        // finishes.
        this.isExpense = isExpense;
        reloadCategories();
    }

    public void setSelectedCategory(Category category) {
        // Sets the highlighted category without a redraw or a listener call.
        this.selected = category;
    }
}
