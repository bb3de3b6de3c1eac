/*
 * A row binding whose category slot holds an Account, the transfer's destination.
 */
package transfer;

import com.melrero.dr.wallet.db.model.Account;

/** The transfer's destination, which the form shows in its category row. */
public interface CategoryTransferModel extends TransferModel {
    Account getCategory();

    void setCategory(Account account);
}
