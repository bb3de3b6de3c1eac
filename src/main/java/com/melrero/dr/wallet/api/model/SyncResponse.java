/*
 * Body of a sync reply. It carries the same record lists as SyncRequest, plus a status code, a
 * next server timestamp and a monthly premium flag.
 */
package com.melrero.dr.wallet.api.model;

import java.util.Date;
import java.util.List;

public class SyncResponse {
    public List<ExpenseEntry> transactions;
    public List<Receipt> receipts;
    public List<AccountModel> accounts;
    public List<AccountTransferRecord> account_transfers;
    public List<MonthlyBudgetRecord> budgets;
    public List<CategoryRecord> categories;
    public List<Shop> shops;
    public List<NotificationSettings> user;
    public List<Goal> goals;
    public List<PreferenceSync> client_settings;

    public Date next_last_server_updated;
    public Integer status;
    public Boolean is_monthly_premium;
}
