/*
 * Read and write access to the formula string of an edited entry.
 */
package app.wallet.edit;

/** The calculator formula the amount was typed as. */
public interface FormulaEditable {
    String getFormula();

    void setFormula(String formula);
}
