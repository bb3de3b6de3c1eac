/*
 * The linking pages share one AccountEntry through this: selectAccount stores it and getAccount
 * reads it back.
 */
package app.navigation;

import com.melrero.dr.wallet.api.model.AccountEntry;

/**
 * The pages of the bank-linking pager talk to their activity through this: a bank picked on the list
 * page, and moves between pages.
 */
public interface AggregationRegisterListener {
    void selectAccount(AccountEntry account);

    AccountEntry getAccount();

    void goToPage(int section);
}
