/*
 * Checks ExpressionEvaluator's operator precedence with × and ÷ signs, and that a trailing
 * operator or a division by zero throws.
 */
package com.melrero.dr.wallet.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionEvaluatorTest {
    private double eval(String formula) {
        return new ExpressionEvaluator().evaluate(formula);
    }

    @Test
    public void multiplyAndDivideBeforeAddAndSubtract() {
        // Multiplication binds first: -1200 + (300×2) = -1200 + 600 = -600.
        assertEquals(-600.0, eval("-1200+300×2"), 0);
        assertEquals(1175.0, eval("1200-100÷4"), 0);
        // ÷ is not integer division: 7÷2 gives 3.5.
        assertEquals(3.5, eval("7÷2"), 0);
        assertEquals(150.0, eval("100×1.5"), 0);
    }

    @Test(expected = NumberFormatException.class)
    public void formulaEndingInAnOperatorIsRefused() {
        eval("12+");
    }

    @Test(expected = ArithmeticException.class)
    public void divisionByZeroIsRefused() {
        eval("5÷0");
    }
}
