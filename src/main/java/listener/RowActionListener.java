/*
 * Three callbacks, one for each row kind. Each receives the clicked view and that row's model
 * object, so an implementer need not test types.
 */
package listener;

import android.view.View;

import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;

/** Told when a receipt, transaction or transfer row is clicked. */
public interface RowActionListener {
    void onReceipt(View view, Receipt receipt);

    void onTransaction(View view, Transaction transaction);

    void onTransfer(View view, AccountTransfer transfer);
}
