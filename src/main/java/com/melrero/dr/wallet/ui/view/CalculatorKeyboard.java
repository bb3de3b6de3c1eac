/*
 * Draws a 4x4 calculator keypad and edits an expression string from touches. A key's action runs
 * on release only if the finger lifts on the same cell it went down on; holding the backspace cell
 * for longPressDelay ms clears everything. Every edit goes through refresh, which evaluates the
 * expression with ExpressionEvaluator into total, sends amount and formula to the attached
 * AmountDisplay or, without one, posts them on the default EventBus, and then calls the amount
 * listener. The done key hands total to the done listener.
 */
package com.melrero.dr.wallet.ui.view;

import de.greenrobot.event.EventBus;
import events.AmountEvent;
import events.FormulaEvent;
import listener.AmountChangeListener;
import calculator.AmountDisplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.ExpressionEvaluator;

/**
 * Calculator keypad drawn as a 4x4 grid. Formula and amount are shown in
 * the attached display, or posted as events when no display is set.
 */
public class CalculatorKeyboard extends View {
	public CalculatorKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The paints and density are field-initialized before this body runs, so only their sizes
		// and colors are set here.
		textPaint.setTextSize(20 * density);
		textPaint.setColor(getResources().getColor(R.color.text_black));
		operatorTextPaint.setTextSize(20 * density);
		operatorTextPaint.setColor(getResources().getColor(R.color.text_white));
		gridPaint.setStrokeWidth(0);
		gridPaint.setColor(getResources().getColor(R.color.text_white));
		pressedPaint.setColor(getResources().getColor(R.color.divider));
		keyPaint.setColor(getResources().getColor(R.color.key_panel_color));
		doneKeyPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
	}

	/** Return current total. */
	public int getTotal() {
		return total;
	}

	public AmountChangeListener getOnAmountChangeListener() {
		return amountChangeListener;
	}

	public void setOnAmountChangeListener(AmountChangeListener listener) {
		amountChangeListener = listener;
	}

	public void setOnDoneClickListener(CalculatorPanel.OnDoneClickListener listener) {
		doneListener = listener;
	}


	public void setDisplay(AmountDisplay display) {
		this.display = display;
		invalidate();
	}

	public void setFormula(String formula) {
		expression = formula;
		refresh();
	}

	/** Handle a key press: digits are appended, other keys are treated as operators. */
	public void input(String key) {
		// A lone "0" is dropped before the new key: "0" then "5" gives "5", while "0" then "+"
		// leaves "" because only "-" may start an empty expression.
		if (expression != null && expression.equals("0"))
			expression = "";
		// Routing looks only at the first character, so "00" counts as a digit key.
		if (startsWithDigit(key))
			appendDigit(key);
		else
			appendOperator(key);
	}

	public void backspace() {
		if (expression.length() == 0)
			return;
		expression = expression.substring(0, expression.length() - 1);
		refresh();
	}

	/** Clear the whole expression. */
	public void clear() {
		expression = "";
		refresh();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int totalWidth = getWidth();
		int totalHeight = getHeight();
		int w = totalWidth / 4;
		int h = totalHeight / 4;
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				Key key = keys[y][x];
				// Only non-digit keys get the key background; the pressed overlay is drawn on top
				// of it and the label last.
				if (!startsWithDigit(key.label)) {
					canvas.drawRect(x * w, y * h, (x + 1) * w, (y + 1) * h, keyPaint);
				}
				if (key == pressedKey)
					canvas.drawRect(x * w, y * h, (x + 1) * w, (y + 1) * h, pressedPaint);
				if (x == 3 && y == 3) {
					canvas.drawRect(x * w, y * h, (x + 1) * w, (y + 1) * h, doneKeyPaint);
					AnimationUtil.drawAlignedText(canvas, key.label, x * w + w / 2, y * h + h / 2, 7, operatorTextPaint);
				} else
					AnimationUtil.drawAlignedText(canvas, key.label, x * w + w / 2, y * h + h / 2, 7, textPaint);
			}
		}

		for (int y = 1; y < 4; y++) {
			canvas.drawLine(0, y * h, totalWidth, y * h, gridPaint);
			canvas.drawLine(y * w, 0,  y * w, totalHeight, gridPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch to a column and row: at 60% of the width x is 2, and a touch at or past
		// the right or bottom edge gives 4, which fails the range check.
		int x = (int) (event.getX() / getWidth() * 4);
		int y = (int) (event.getY() / getHeight() * 4);
		if (x <= 3 && y <= 3 && x >= 0 && y >= 0) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handler.removeCallbacks(clearRunnable);
				// Sliding to another cell before lifting cancels the key.
				if (pressedKey == keys[y][x])
					pressedKey.action.run();
				pressedKey = null;
				invalidate();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressedKey = keys[y][x];
				invalidate();
				// Cell (2,3) is the backspace key; its pending clear is removed on release, on
				// moving to another cell, or on leaving the grid.
				if (x == 2 && y == 3)
					handler.postDelayed(clearRunnable, longPressDelay);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && pressedKey != keys[y][x])
				handler.removeCallbacks(clearRunnable);
		} else if (event.getAction() != MotionEvent.ACTION_DOWN)
			handler.removeCallbacks(clearRunnable);
		// Release or cancel outside the grid also resets the pressed key; every case not returned
		// above reports the event as unhandled.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(clearRunnable);
			pressedKey = null;
			invalidate();
		}
		return false;
	}

	/**
	 * Delay in milliseconds before a long press on the backspace key
	 * clears the whole formula.
	 */
	public static int longPressDelay = 500;

	public String expression = "";
	public AmountDisplay display;
	public Integer total = 0;
	public AmountChangeListener amountChangeListener;
	public Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	public static class Key {
		public Key(String label, Runnable action) {
			this.action = action;
			this.label = label;
		}
		public final Runnable action;
		public final String label;
	}

	/** Key currently pressed. */
	public Key pressedKey;

	/**
	 * The action calls the enclosing keyboard's input with the key's own label.
	 */
	public class InputKey extends Key {
		public InputKey(String label) {
			super(label, new Runnable() {
				@Override
				public void run() {
					input(label);
				}
			});
		}
	}

	public final void appendDigit(String key) {
		// A zero key is accepted only on an empty expression or after a digit or dot: "5+" then
		// "0" is ignored and nothing is refreshed.
		if (startsWithZero(key) && !canAppendNumber())
			return;
		expression += key;
		refresh();
	}

	public final void appendOperator(String key) {
		// After a digit the key is appended; otherwise a trailing operator or dot is replaced, so
		// "5+" then "-" gives "5-". An empty expression accepts only "-", and a single non-digit
		// character accepts nothing.
		if (endsWithDigit())
			expression += key;
		else if (expression.length() > 1) {
			backspace();
			expression += key;
		} else if (expression.length() == 0 && key.equals("-"))
			expression += key;
		refresh();
	}

	public final boolean endsWithDigit() {
		if (expression.length() == 0)
			return false;
		return expression.charAt(expression.length() - 1) >= '0'
			&& expression.charAt(expression.length() - 1) <= '9';
	}

	public final boolean endsWithDot() {
		return (expression.length() != 0)
			&& expression.charAt(expression.length() - 1) == '.';
	}

	public final boolean canAppendNumber() {
		return (endsWithDigit() && expression.length() != 0)
			|| expression.length() == 0 || endsWithDot();
	}

	public final boolean startsWithZero(String key) {
		return key.charAt(0) == '0';
	}

	public final boolean startsWithDigit(String key) {
		return key.charAt(0) >= '0' && key.charAt(0) <= '9';
	}

	/**
	 * Recalculating first means the listener receives the new total.
	 */
	public final void refresh() {
		recalculate();
		showFormula(expression);
		if (amountChangeListener != null)
			amountChangeListener.onAmountChanged(total);
	}

	public final void recalculate() {
		// An empty expression sets total to 0 but is still passed to the evaluator; if it throws
		// NumberFormatException or ArithmeticException, total keeps its earlier value, and that
		// value is sent again.
		if (expression != null && expression.equals(""))
			total = 0;
		try {
			ExpressionEvaluator evaluator = new ExpressionEvaluator();
			total = (int) evaluator.evaluate(expression);
		} catch (NumberFormatException ignore) {
		} catch (ArithmeticException ignore) {
		}
		setAmount(total);
	}

	private void setAmount(Integer total) {
		if (display != null)
			display.setAmount(total);
		else
			EventBus.getDefault().post(new AmountEvent(total));
	}

	public final void showFormula(String formula) {
		if (display != null)
			display.setFormula(formula);
		else
			EventBus.getDefault().post(new FormulaEvent(formula));
	}

	//////////////////////////////////////////////////////////////////
	// Drawing code
	public float density = AnimationUtil.dpToPx(1);
	public Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint operatorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint doneKeyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view, and
	 * clearRunnable later runs there.
	 */
	public final Handler handler = new Handler();

	/**
	 * Indexed [row][column], as onDraw and onTouchEvent read it; row 3 column 2 is backspace and
	 * the bottom-right cell is done.
	 */
	public Key[][] keys = {{
		new InputKey("7"), new InputKey("8"), new InputKey("9"), new InputKey("-"),
	}, {
		new InputKey("4"), new InputKey("5"), new InputKey("6"), new InputKey("+"),
	}, {
		new InputKey("1"), new InputKey("2"), new InputKey("3"),
			new Key("×/÷/ .", new Runnable() {
				@Override public void run() {
					cycleMultiplyDivide();
				}
			}),
	}, {
		new InputKey("0"), new InputKey("00"), new Key("←", new Runnable() {
			@Override public void run() {
				backspace();
			}
		}),
			new Key("完了", new Runnable() {
				@Override public void run() {
					if (doneListener != null)
						doneListener.onDone(total);
				}
			}),
	}};

	public CalculatorPanel.OnDoneClickListener doneListener;

	/**
	 * Repeated presses cycle the trailing symbol: "5" becomes "5×", then "5÷", then "5.", then
	 * "5×" again; an empty expression is left alone.
	 */
	public final void cycleMultiplyDivide() {
		if (expression.length() > 0) {
			char c = expression.charAt(expression.length() - 1);
			if (c == '×')
				input("÷");
			else if (c == '÷')
				input(".");
			else
				input("×");
		}
	}
}
