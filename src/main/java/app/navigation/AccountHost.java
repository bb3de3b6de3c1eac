/*
 * Gives pages read access to the one AccountEntry their host holds.
 */
package app.navigation;

import com.melrero.dr.wallet.api.model.AccountEntry;

/**
 * A host that holds the bank chosen for linking (AggregationRegisterActivity), read by the form page.
 */
public interface AccountHost {
    AccountEntry getAccount();
}
