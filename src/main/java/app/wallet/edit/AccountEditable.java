/*
 * Gets and sets the single account that an edited entry belongs to.
 */
package app.wallet.edit;

import com.melrero.dr.wallet.db.model.Account;

public interface AccountEditable {
    Account getAccount();

    void setAccount(Account account);
}
