/*
 * A transfer-form row binding that reads and writes the source account on the shared model.
 */
package transfer;

import com.melrero.dr.wallet.db.model.Account;

/** The account the transfer is paid from. */
public interface AccountTransferModel extends TransferModel {
    Account getAccount();

    void setAccount(Account account);
}
