/*
 * Carries the full formula text in a final field.
 */
package events;

/** Posted by the calculator keyboard when its formula text changes. */
public class FormulaEvent {
    public final String formula;

    public FormulaEvent(String formula) {
        this.formula = formula;
    }
}
