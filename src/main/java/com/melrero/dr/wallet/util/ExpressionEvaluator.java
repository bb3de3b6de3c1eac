/*
 * Parses and computes a calculator formula in one left-to-right pass of recursive descent:
 * evaluate handles + and -, term handles × and ÷, and number reads one literal. The three methods
 * share the text and pos fields, so one instance must not evaluate two formulas at the same time.
 */
package com.melrero.dr.wallet.util;

/**
 * Evaluates a calculator formula such as "-1200+300×2÷4": numbers with an optional decimal point,
 * a leading minus sign, "+" and "-", and "×" and "÷" taken first. A malformed formula (empty, or
 * ending in an operator) throws NumberFormatException; a division by zero throws
 * ArithmeticException.
 */
public class ExpressionEvaluator {
    private String text;
    private int pos;

    public double evaluate(String expression) {
        text = expression;
        pos = 0;
        // For "2+3×4", the first term returns 2, then "+" calls term, which multiplies 3 by 4, so
        // the result is 14.
        double value = term();
        while (pos < text.length()) {
            char op = text.charAt(pos++);
            if (op == '+')
                value += term();
            else if (op == '-')
                value -= term();
            else
                throw new NumberFormatException("unexpected '" + op + "' in " + text);
        }
        return value;
    }

    private double term() {
        double value = number();
        while (pos < text.length() && (text.charAt(pos) == '×' || text.charAt(pos) == '÷')) {
            char op = text.charAt(pos++);
            double right = number();
            if (op == '×') {
                value *= right;
            } else {
                // This check is needed because a double divided by zero would give Infinity
                // instead of failing.
                if (right == 0)
                    throw new ArithmeticException("division by zero in " + text);
                value /= right;
            }
        }
        return value;
    }

    private double number() {
        int start = pos;
        // A minus sign is read only at the very start. In "-5+-3", number returns an empty literal
        // at the second minus, and parseDouble throws.
        if (pos == 0 && pos < text.length() && text.charAt(pos) == '-')
            pos++;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
            pos++;
        return Double.parseDouble(text.substring(start, pos));
    }
}
