/*
 * Gets and sets the from account of an entry; ToAccountEditable holds the other side.
 */
package app.wallet.edit;

import com.melrero.dr.wallet.db.model.Account;

public interface FromAccountEditable {
    Account getFromAccount();

    void setFromAccount(Account account);
}
