package com.melrero.dr.wallet.entry;

import static org.junit.Assert.assertEquals;

import com.melrero.dr.wallet.ui.view.CalculatorKeyboard;
import com.melrero.dr.wallet.ui.view.CalculatorPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorKeyboardTest {

    @Test
    public void keysFollowTheFormulaRules() {
        CalculatorKeyboard keyboard = new CalculatorPanel(RuntimeEnvironment.getApplication()).keyboard;
        keyboard.input("×");                      // no operator but "-" on an empty formula
        keyboard.input("0");
        keyboard.input("5");                      // a lone 0 is replaced
        keyboard.input("+");
        keyboard.input("00");                     // no leading zeros in an operand
        keyboard.input("-");                      // an operator replaces the previous one
        assertEquals("5-", keyboard.expression);
        assertEquals(5, keyboard.getTotal());     // a formula ending in an operator keeps the last total
        keyboard.input("2");
        keyboard.cycleMultiplyDivide();
        keyboard.cycleMultiplyDivide();
        keyboard.input("4");
        assertEquals("5-2÷4", keyboard.expression);
        assertEquals(4, keyboard.getTotal());     // 4.5 cut to an int
    }
}
