package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;

/**
 * A single vertical bar in the bar chart. Handles color, drawing
 * basic bar and label text.
 */
public class BarChartItem extends View {
	/** Amount shown in the label. */
	public int amount = 0;

	/** 
	 * Bar height ratio : 0.0 at the bottom and 1.0 at the top. Values
	 * above 1.0 are clamped when drawn. 
	 */
	public float percentage = 0;

	/** Label fade: the label is drawn from 0.95 and fully opaque at 1.0. */
	public float fade = 0;

	/** Set the color for all instances. */
	public static void setColor(int color) {
		// Paints are created by the first constructed item; before that the color cannot be
		// stored.
		if (barPaint != null)
			barPaint.setColor(color);
	}

	/**
	 * Shared by all items and set once by initPaints, so a color set through setColor applies to
	 * every bar.
	 */
	public static float density;
	public static Paint barPaint;
	public static Paint labelPaint;

	public BarChartItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public final void initPaints() {
		if (barPaint == null) {
			barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			density = AnimationUtil.dpToPx(1);
			barPaint.setColor(getResources().getColor(R.color.bar_chart_color));
			labelPaint.setColor(getResources().getColor(R.color.text_black));
			labelPaint.setTextSize(9 * density);
		}
	}

	/** Set bar and label data and invalidate. */
	public void setValues(int amount, float percentage, float fade) {
		this.amount = amount;
		this.percentage = percentage;
		this.fade = fade;
		invalidate();
	}

	public int getAmount() {
		return amount;
	}

	public float getPercentage() {
		return percentage;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float effectivePercentage = Math.min(percentage, 1);
		// Alpha runs from 127 for an empty bar to 254 for a full one, so short bars stay visible.
		barPaint.setAlpha((int) (255 * effectivePercentage / 2 + 127));
		// The top 15 dp are kept free for the label, and 6 dp are inset on each side.
		canvas.drawRect(6 * density, height - (height - 15 * density) * effectivePercentage, width - 6 * density, height, barPaint);
		// A zero amount always shows its label; other amounts wait until fade reaches 0.95.
		if (amount != 0 && fade < 0.95f)
			return;

		// Maps fade 0.95 to alpha 0 and 1.0 to 255, e.g. 0.975 gives about 127.
		labelPaint.setAlpha((int) (255 * (1-((1-fade)/0.05))));
		AnimationUtil.drawAlignedText(canvas, "" + amount, width / 2,
			height - (height - 15 * density) * effectivePercentage - 2 * density,
			6, labelPaint);
	}
}
