/*
 * Implemented by the hosting activity, so its fragments call back into it for the entry's transfer
 * model or receipt editor.
 */
package host;

import app.wallet.edit.TransactionEditor;
import transfer.TransferModel;

/**
 * An input activity whose form fragments read and write the entry it holds: the transfer form
 * through getModel(), the receipt forms through getEditor().
 */
public interface ModelHost {
    TransferModel getModel();

    TransactionEditor getEditor();
}
