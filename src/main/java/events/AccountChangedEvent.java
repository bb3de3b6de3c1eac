/*
 * Each constructor fills one field and leaves the other null, so a listener checks which field is
 * set to tell a sync from an edit.
 */
package events;

import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.db.model.Account;

/** Posted when accounts change: after a sync (with its status) or when an edit sets an account. */
public class AccountChangedEvent {
    public SyncManager.SyncStatus status;
    public Account account;

    public AccountChangedEvent(SyncManager.SyncStatus status) {
        this.status = status;
    }

    public AccountChangedEvent(Account account) {
        this.account = account;
    }
}
