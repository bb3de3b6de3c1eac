/*
 * Gets and sets the to account, the counterpart of FromAccountEditable.
 */
package app.wallet.edit;

import com.melrero.dr.wallet.db.model.Account;

public interface ToAccountEditable {
    Account getToAccount();

    void setToAccount(Account account);
}
