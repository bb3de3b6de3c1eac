/*
 * Builds the input form's editor around one receipt. The receipt is reached either through the
 * Transaction found by transaction_id, via its getReceipt, or directly by receipt_id. Changes are
 * reported to the default EventBus.
 */
package com.melrero.dr.wallet.ui.activity;

import app.wallet.edit.TransactionEditor;

import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;

import de.greenrobot.event.EventBus;

/**
 * Edits the receipt given by "receipt_id", or the receipt holding "transaction_id", in the input
 * form; saving or deleting ends it with RESULT_OK.
 */
public class TransactionEditActivity extends InputActivity {
    @Override
    public TransactionEditor createEditor() {
        // transaction_id is checked first, so it wins when both extras are present.
        Receipt receipt = getIntent().hasExtra("transaction_id")
                ? Transaction.find(getIntent().getIntExtra("transaction_id", 0)).getReceipt()
                : Receipt.find(getIntent().getIntExtra("receipt_id", 0));
        TransactionEditor editor = new TransactionEditor(receipt);
        editor.setChangeListener(EventBus.getDefault());
        return editor;
    }
}
