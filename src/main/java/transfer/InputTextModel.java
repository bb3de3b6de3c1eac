/*
 * A row binding: getInputText fills the comment field, and onInputChanged receives each edit.
 */
package transfer;

/** The transfer's comment. */
public interface InputTextModel extends TransferModel {
    String getInputText();

    void onInputChanged(String text);
}
