/*
 * Carries the chosen entry in a final field that is fixed at construction, for listeners to read.
 */
package events;

import com.melrero.dr.wallet.api.model.AccountEntry;

/** Posted when a bank or card is chosen on the aggregation sign-up list. */
public class AccountSelectedEvent {
    public final AccountEntry account;

    public AccountSelectedEvent(AccountEntry account) {
        this.account = account;
    }
}
