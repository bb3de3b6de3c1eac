/*
 * Wraps an inflated calculator layout and wires its keyboard to its display, so keyboard input is
 * shown on that display. The amount and listener methods then forward to those two children. The
 * constructor does the inflating and lookup, so both children exist before any other method runs.
 */
package com.melrero.dr.wallet.ui.view;

import listener.AmountChangeListener;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.melrero.dr.wallet.R;

public class CalculatorPanel extends LinearLayout {

    public interface OnDoneClickListener {
        void onDone(Integer amount);
    }

    public CalculatorKeyboard keyboard;
    public CalculatorDisplay display;

    public CalculatorPanel(Context context) {
        super(context);

        initViews();
    }

    public final void initViews() {
        View.inflate(getContext(), R.layout.cmp_calculator_panel, this);

        // Both children must come from the inflated layout; the keyboard is handed its display
        // only after both lookups.
        keyboard = (CalculatorKeyboard) findViewById(R.id.keyboard);
        display = (CalculatorDisplay) findViewById(R.id.calculatorDisplay);

        keyboard.setDisplay(display);
    }

    public int getTotal() {
        return keyboard.getTotal();
    }

    /**
     * The amount goes to the keyboard as decimal text, so 1500 becomes the formula "1500"; the
     * total is then read back through getTotal.
     */
    public void setAmount(Integer amount) {
        keyboard.setFormula(amount + "");
    }

    public void setFromAmount(Integer amount) {
        display.setFromAmount(amount);
    }

    public void setOnAmountChangeListener(AmountChangeListener listener) {
        if (display != null) keyboard.setOnAmountChangeListener(listener);
    }

    public void setOnDoneClickListener(OnDoneClickListener doneListener) {
        if (keyboard != null) keyboard.setOnDoneClickListener(doneListener);
    }
}
