/*
 * Builds the input form's editor for an existing entry. A transfer_id extra selects the
 * AccountTransfer; otherwise the Receipt given by receipt_id is used. Either way, changes are
 * reported to the default EventBus.
 */
package com.melrero.dr.wallet.ui.activity;

import app.wallet.edit.TransactionEditor;

import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Receipt;

import de.greenrobot.event.EventBus;

/**
 * Edits the transfer given by "transfer_id", or the receipt given by "receipt_id"; either can be
 * saved as the other kind from the form's tabs.
 */
public class ReceiptTransferEditActivity extends InputActivity {
    @Override
    public TransactionEditor createEditor() {
        // transfer_id is checked first, so it wins when both extras are present.
        TransactionEditor editor = getIntent().hasExtra("transfer_id")
                ? new TransactionEditor(AccountTransfer.find(getIntent().getIntExtra("transfer_id", 0)))
                : new TransactionEditor(Receipt.find(getIntent().getIntExtra("receipt_id", 0)));
        editor.setChangeListener(EventBus.getDefault());
        return editor;
    }
}
