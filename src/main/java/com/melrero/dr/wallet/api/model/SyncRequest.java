/*
 * Body of a sync upload: one list per synced record type plus time fields, tagged with the login
 * id of the current session.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.UserSession;

import java.util.Date;
import java.util.List;

public class SyncRequest {
    public List<ExpenseEntry> transactions;
    public List<Receipt> receipts;
    public List<AccountModel> accounts;
    public List<AccountTransferRecord> account_transfers;
    public List<MonthlyBudgetRecord> budgets;
    public List<CategoryRecord> categories;
    public List<Shop> shops;
    public List<NotificationSettings> user;
    public List<Goal> goals;
    public String login_id;
    public List<PreferenceSync> client_settings;

    public Date last_server_updated;
    public Date current_time;

    /**
     * Reads UserSession.getCurrent() at construction, so a current session must exist before a
     * request is created.
     */
    public SyncRequest() {
        login_id = UserSession.getCurrent().getLoginId();
    }
}
