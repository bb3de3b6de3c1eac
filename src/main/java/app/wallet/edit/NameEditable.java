/*
 * Gets and sets the name string of an edited entry.
 */
package app.wallet.edit;

public interface NameEditable {
    String getName();

    void setName(String name);
}
