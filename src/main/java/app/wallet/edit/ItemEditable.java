/*
 * Amount is a boxed Integer, so null can be passed to the setter and returned by the getter.
 */
package app.wallet.edit;

/** An entry with an amount; isSplit tells whether it is divided into several items. */
public interface ItemEditable {
    boolean isSplit();

    Integer getAmount();

    void setAmount(Integer amount);
}
