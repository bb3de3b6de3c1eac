/*
 * Pulls the user's linked-account aggregation status from the server and merges it into local
 * Account rows, the stored pending-payment list and per-account shop ids. sync() sends no request
 * unless the current session has both a last-server-update time and an auth token. The Retrofit
 * callback hands a valid response to a background AsyncTask, which updates each matching local
 * account, replaces the stored pending payments when they differ, and clears the aggregation flag
 * on every local account the response did not name. The task returns whether anything changed, and
 * only then does onPostExecute touch the database cache and post a CategoryChangedEvent.
 */
package com.melrero.dr.wallet.api;

import app.receipt.PendingPayment;

import android.os.AsyncTask;

import com.melrero.dr.wallet.api.model.LinkedAccount;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.TaskExecutor;

import de.greenrobot.event.EventBus;

import events.CategoryChangedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.EntityRepository;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountAggregationSync {
    public static void sync() {
        if (UserSession.getCurrent().getLastServerUpdated() == null || UserSession.getCurrent().getAuthToken() == null) {
            return;
        }
        DrWalletApi.getService().getUsersAggregationStatus(new Callback<LinkedAccount.LinkedAccountsResponse>() {
            @Override
            public void success(final LinkedAccount.LinkedAccountsResponse linkedAccountsResponse, Response response) {
                // A null body, a non-OK status or a missing account list is routed to
                // failure(null), which does nothing, so local data stays as it was.
                if (linkedAccountsResponse == null || !linkedAccountsResponse.isOK() || linkedAccountsResponse.accounts == null) {
                    failure(null);
                    return;
                }
                // Database and preference writes run off the main thread; the Boolean result only
                // tells onPostExecute whether to refresh.
                TaskExecutor.executeSafely(new AsyncTask<Object, Object, Boolean>() {
                    @Override
                    public Boolean doInBackground(Object... params) {
                        // ret turns true when an aggregation timestamp, message or pending-payment
                        // list changes, or when an account succeeded after the session's last
                        // server update.
                        boolean ret = false;
                        EntityRepository<Account> accounts = EntityRepository.forClass(Account.class);
                        Date lastUpdated = UserSession.getCurrent().getLastServerUpdated();
                        // Holds the local ids of every response account that exists locally; the
                        // final loop uses it to decide which accounts lose the aggregation flag.
                        List<Object> ids = new ArrayList<>();
                        List<PendingPayment> pendings = new ArrayList<>();
                        for (LinkedAccount linkedAccount : linkedAccountsResponse.accounts) {
                            Account account = accounts.findByGuid(linkedAccount.account_guid);
                            // A linked account with no local row for its GUID is skipped entirely,
                            // so it adds no pending payments and no shop ids.
                            if (account == null) {
                                continue;
                            }
                            ids.add(account.getId());
                            Date newLast = linkedAccount.last_succeed_at;
                            // Only a non-null success time that differs from the stored one counts
                            // as a change; the super-account, status and form-group fields below
                            // are overwritten every time without setting ret.
                            if (newLast != null && !newLast.equals(account.getAggregationUpdatedAt())) {
                                account.setAggregationUpdatedAt(linkedAccount.last_succeed_at);
                                ret = true;
                            }
                            account.setSuperAccountId(linkedAccount.super_account_id);
                            account.setSuperAccountName(linkedAccount.super_account_name);
                            account.setStatusCode(linkedAccount.account_aggregation_status_code);
                            account.setFormGroupName(linkedAccount.account_form_group_name);
                            // A null message from the server never clears the stored one.
                            if (linkedAccount.message != null && !linkedAccount.message.equals(account.getMessage())) {
                                account.setMessage(linkedAccount.message);
                                ret = true;
                            }
                            account.setIsAccountAggregation(true);
                            DatabaseHelper.getInstance().update(account);
                            if (linkedAccount.pending_payments != null) {
                                for (PendingPayment payment : linkedAccount.pending_payments) {
                                    // Each payment is tagged with the local account id before
                                    // joining the combined list that is compared with the stored
                                    // one below.
                                    payment.accountId = account.getId();
                                    pendings.add(payment);
                                }
                            }
                            PrefStore.ecShops.save(
                                    account.getId(),
                                    linkedAccount.shop_ids
                            );
                            // The comparison is in whole seconds: a lastUpdated of 10:00:00.900
                            // and a last_succeed_at of 10:00:00.100 both truncate to the same
                            // second and flag nothing, while 10:00:01.000 would flag a change.
                            if (lastUpdated != null && linkedAccount.last_succeed_at != null &&
                                    lastUpdated.getTime() / 1000 < linkedAccount.last_succeed_at.getTime() / 1000) {
                                ret = true;
                            }
                        }
                        List<PendingPayment> before;
                        // A failing read is treated as an empty stored list, so any non-empty new
                        // list is then written.
                        try {
                            before = PrefStore.pendingPayments.get();
                        } catch (Exception ex) {
                            before = new ArrayList<>();
                        }
                        // The comparison uses List.equals, so order and PendingPayment.equals
                        // matter; a mismatch replaces the stored list wholesale, with an empty
                        // list when no payments came back.
                        if (!before.equals(pendings)) {
                            PrefStore.pendingPayments.put(pendings);
                            ret = true;

                        }
                        // Runs even when nothing above changed and never sets ret itself; accounts
                        // dropped from the response are flagged as not aggregated.
                        for (Account account : EntityRepository.forClass(Account.class).findAll()) {
                            if (!ids.contains(account.getId())) {
                                account.setIsAccountAggregation(false);
                                DatabaseHelper.getInstance().update(account);
                            }
                        }
                        return ret;
                    }

                    @Override
                    public void onPostExecute(Boolean changed) {
                        // The cache is touched before the event is posted, so subscribers to
                        // CategoryChangedEvent run after the touch.
                        if (changed) {
                            DatabaseHelper.touchCache();
                            EventBus.getDefault().post(new CategoryChangedEvent());
                        }
                    }
                });
            }

            // Network errors and rejected responses are ignored here and nothing is retried.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
