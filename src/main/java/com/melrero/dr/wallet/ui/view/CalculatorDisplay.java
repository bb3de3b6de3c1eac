/*
 * Inflates a layout holding formula, amount and current-value text views and implements
 * AmountDisplay. A CalculatorKeyboard given this view through setDisplay writes its formula and
 * signed yen amount here instead of posting events.
 */
package com.melrero.dr.wallet.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calculator.AmountDisplay;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.StringUtil;

public class CalculatorDisplay extends LinearLayout implements AmountDisplay {
	public CalculatorDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateViews();
	}

	public final void inflateViews() {
		// The fields are looked up after inflation; they have no initializers, so the values set
		// here during construction are kept.
		View.inflate(getContext(), R.layout.view_calculator_display, this);
		formulaView = findViewById(R.id.formula);
		amountView = findViewById(R.id.amount);
		currentValueView = findViewById(R.id.current_value);
	}

	@Override
	public void setAmount(Integer value) {
		amountView.setText(StringUtil.formatSignedYen(value));
	}

	@Override
	public void setFormula(String formula) {
		formulaView.setText(formula);
	}

	public void setFromAmount(Integer value) {
		currentValueView.setVisibility(VISIBLE);
		currentValueView.setText("現在の値: " + StringUtil.formatYen(value));
	}

	public TextView amountView;
	public TextView formulaView;
	public TextView currentValueView;
}
