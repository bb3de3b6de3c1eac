/*
 * Drives the keyboard of a newly built CalculatorPanel key by key and checks the formula text and
 * integer total after each editing rule. It then lays the view out and replays a raw touch
 * sequence, to check that backspace is not applied when the finger leaves the key before lifting.
 */
package com.melrero.dr.wallet.entry;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.melrero.dr.wallet.ui.view.CalculatorKeyboard;
import com.melrero.dr.wallet.ui.view.CalculatorPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
        // Two presses of the cycle key leave ÷ after the 2, as the expected formula shows. The
        // total follows operator precedence: 5 - 2 ÷ 4 = 5 - 0.5 = 4.5.
        keyboard.cycleMultiplyDivide();
        keyboard.cycleMultiplyDivide();
        keyboard.input("4");
        assertEquals("5-2÷4", keyboard.expression);
        assertEquals(4, keyboard.getTotal());     // 4.5 cut to an int
        // A finger that slides off the held backspace key before lifting leaves the formula as it is
        keyboard.layout(0, 0, 400, 400);
        // On the 400 by 400 layout, the point (250, 350) is where the held key is pressed. The
        // move to y = 450 takes the finger outside the view's bounds before the up event arrives.
        keyboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 350, 0));
        keyboard.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 250, 450, 0));
        keyboard.onTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 250, 450, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("5-2÷4", keyboard.expression);
    }
}
