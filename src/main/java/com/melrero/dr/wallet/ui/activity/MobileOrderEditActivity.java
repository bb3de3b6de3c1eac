/*
 * Reuses the mobile-order create screen's form for an existing entry: the editor wraps the receipt
 * found by the receipt_id extra and reports its changes to the default EventBus.
 */
package com.melrero.dr.wallet.ui.activity;

import app.wallet.edit.TransactionEditor;

import com.melrero.dr.wallet.db.model.Receipt;

import de.greenrobot.event.EventBus;

/**
 * Edits the mobile-order receipt given by "receipt_id".
 */
public class MobileOrderEditActivity extends MobileOrderCreateActivity {
    @Override
    public TransactionEditor createEditor() {
        TransactionEditor editor = new TransactionEditor(Receipt.find(getIntent().getIntExtra("receipt_id", 0)));
        editor.setChangeListener(EventBus.getDefault());
        return editor;
    }
}
