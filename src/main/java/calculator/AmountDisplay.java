/*
 * The amount is a boxed Integer, so a display can be sent null.
 */
package calculator;

/**
 * Where a calculator keyboard shows its evaluated amount and the formula typed so far.
 */
public interface AmountDisplay {
    void setAmount(Integer amount);

    void setFormula(String formula);
}
