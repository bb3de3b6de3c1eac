/*
 * Implemented by the activity; its pages report the entry shown and read back the current
 * selection.
 */
package ui;

import app.receipt.ReceiptTransfer;

/**
 * An activity whose receipt pages report the entry the user is on, and ask which one that is.
 */
public interface ReceiptSelectionHost {
    void onReceiptSelected(ReceiptTransfer receiptTransfer);

    ReceiptTransfer getSelected();
}
