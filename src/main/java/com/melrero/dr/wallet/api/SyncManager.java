/*
 * Runs two-way synchronisation between the local ORMLite database and the wallet server, plus
 * follow-up jobs. startSync uses the static syncInProgress flag to prevent overlapping runs. On a
 * background task it builds a SyncRequest from unsynced rows, asks checkIfServerUpdated whether a
 * round trip is needed, posts the request, and writes the SyncResponse back in one database
 * transaction. Back on the main thread it clears caches and posts events; on success it also
 * pushes approved pending inputs and schedules balance logs, and the new-receipt check runs for
 * every outcome. Many public methods are thin aliases that forward to the worker methods below
 * them.
 */
package com.melrero.dr.wallet.api;

import app.dashboard.PendingInputSection;
import app.db.DatabaseHelper;
import app.db.EntityRepository;
import app.db.QueryBuilder;

import android.os.AsyncTask;
import android.os.Handler;

import com.melrero.dr.wallet.DrWalletApplication;
import com.melrero.dr.wallet.api.model.AccountModel;
import com.melrero.dr.wallet.api.model.AccountTransferRecord;
import com.melrero.dr.wallet.api.model.CategoryEntry;
import com.melrero.dr.wallet.api.model.CategoryRecord;
import com.melrero.dr.wallet.api.model.ExpenseEntry;
import com.melrero.dr.wallet.api.model.MonthlyBudgetRecord;
import com.melrero.dr.wallet.api.model.NotificationSettings;
import com.melrero.dr.wallet.api.model.PendingCategorizationRecord;
import com.melrero.dr.wallet.api.model.PendingTransactionRecord;
import com.melrero.dr.wallet.api.model.PremiumResponse;
import com.melrero.dr.wallet.api.model.PreferenceSync;
import com.melrero.dr.wallet.api.model.SyncBase;
import com.melrero.dr.wallet.api.model.SyncRequest;
import com.melrero.dr.wallet.api.model.SyncResponse;
import com.melrero.dr.wallet.api.model.SyncedModel;
import com.melrero.dr.wallet.api.model.UpdateStatus;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.MonthlyPremiumChecker;
import com.melrero.dr.wallet.util.NotificationHelper;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StopWatch;
import com.melrero.dr.wallet.util.SyncUtils;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import events.AccountChangedEvent;
import events.CategoryChangedEvent;
import events.ItemEvent;
import events.NewReceiptsEvent;
import events.PremiumChangedEvent;
import events.SyncStartEvent;
import notification.ResidentNotificationSettings;

public class SyncManager {

    /**
     * Set and read on the calling thread in startSync, and cleared either on the offline shortcut
     * or in onPostExecute; while it is true, every further startSync call returns without calling
     * either callback method.
     */
    public static boolean syncInProgress = false;

    /**
     * onStart is called synchronously before any work. onResult is called once per accepted sync,
     * from onPostExecute or, on the offline path, directly from startSync. Neither runs when
     * startSync returns early because the token is missing or a sync is already running.
     */
    public interface SyncCallback {
        public void onStart();
        public void onResult(SyncStatus status);
    }

    /**
     *
     * 1. createSyncRequest
     * 2. callServer
     * 3. applySyncResponse
     */
    public static void startSync(final SyncCallback callback) {
        // Without an auth token nothing happens: the flag is not touched and no callback or event
        // fires.
        if(UserSession.getCurrent().getAuthToken() == null) {
            return;
        }

        if(syncInProgress) {
            return;
        } else {
            syncInProgress = true;
        }

        if(callback!= null) callback.onStart();

        // Setting this flag for a session that has never synced makes queryUpdatedRecords select
        // rows by is_synced instead of by the updated_at cutoff. It also keeps
        // checkIfServerUpdated from forcing a sync on the flag alone.
        if(UserSession.getCurrent().getLastServerUpdated() == null) {
            PrefStore.bugFixed.put("bug_2014_12_not_updating", true);
        }

        // In offline mode, a user who has synced before reports SUCCESS without contacting the
        // server. syncInProgress is cleared here, because onPostExecute never runs on this path.
        if(UserSession.getCurrent().getLastServerUpdated() != null && AppUtil.offlineMode) {
            syncInProgress = false;
            if(callback != null) callback.onResult(SyncStatus.SUCCESS);
            return;
        }

        // Posted on the calling thread before the background task starts; the matching
        // AccountChangedEvent comes from onPostExecute with the final status.
        EventBus.getDefault().post(new SyncStartEvent());

        TaskExecutor.executeSafely(new AsyncTask<Object, Object, SyncStatus>() {
            @Override
            public SyncStatus doInBackground(Object... params){
                try {
                    StopWatch sw = new StopWatch();
                    // The request is built before isSyncRequired is asked, so the local queries
                    // run even when the result turns out to be NO_UPDATE.
                    SyncRequest spm = createSyncRequest();
                    sw.logElapsed("SyncTask:getParam").reset().resume();
                    SyncResponse response;
                    try {
                        // isSyncRequired may make a blocking status request to the server, which
                        // is why it is called here on the background thread.
                        Boolean shouldSync = isSyncRequired();
                        if (!shouldSync) return SyncStatus.NO_UPDATE;
                        response = DrWalletApi.getService().syncDrWallet(spm);
                        sw.logElapsed("SyncTask:getResponse+Parse").reset().resume();
                    } catch (RetrofitError e) {
                        AppUtil.reportException(e);
                        // No HTTP response means the request never got a reply, and that is
                        // reported as SERVER_ERROR, as are 500 and 403. A 401 maps to
                        // AUTHENTICATE_ERROR, and any other status, for example 404, maps to
                        // UNKNOWN_ERROR.
                        if (e.getResponse() == null) {
                            return SyncStatus.SERVER_ERROR;
                        }
                        switch (e.getResponse().getStatus()) {
                            case 500:
                                return SyncStatus.SERVER_ERROR;
                            case 401:
                                return SyncStatus.AUTHENTICATE_ERROR;
                            case 403:
                                return SyncStatus.SERVER_ERROR;
                            default:
                                return SyncStatus.UNKNOWN_ERROR;
                        }
                    }
                    // A null last_server_updated in the request marks this as the first sync, and
                    // that is passed on as isFirstSync to SyncUtils.pushUpdates.
                    SyncStatus status = applySyncResponse(response, spm.last_server_updated == null);
                    sw.logElapsed("SyncTask:save");
                    return status;
                } catch (SQLException e) {
                    AppUtil.reportException(e);
                    return SyncStatus.UNKNOWN_ERROR;
                }
            }

            @Override
            public void onPostExecute(SyncStatus status) {
                // Cleared before the events and the callback run, so any of them can start a new
                // sync straight away.
                syncInProgress = false;
                ClearableRegistry.clearAll();

                EventBus.getDefault().post(new AccountChangedEvent(status));
                // Only SUCCESS sets the flag and pushes pending inputs and balance logs; NO_UPDATE
                // and the error statuses skip these, but checkNewReceipts below runs for every
                // status.
                if(status == SyncStatus.SUCCESS) {
                    PrefStore.bugFixed.put("bug_2014_12_not_updating", true);
                    EventBus.getDefault().post(new CategoryChangedEvent());
                    pushApprovedPendingInputs();
                    scheduleBalanceLogs();
                }
                checkNewReceipts();

                if(callback!= null) callback.onResult(status);
            }
        });
    }

    /**
     * Every result, failures included, triggers AccountAggregationSync.sync,
     * WordYomiSync.updateYomi and the super-category fill, and shows the resident notification
     * unless it is disabled. Offline mode skips all of these. Nothing runs when startSync returns
     * before calling onResult.
     */
    public static void syncAndNotifyUser() {
        startSync(new SyncManager.SyncCallback() {
            @Override
            public void onStart() {}

            @Override
            public void onResult(SyncStatus status) {
                if(AppUtil.offlineMode) return;
                AccountAggregationSync.sync();
                WordYomiSync.updateYomi();
                refreshSuperCategories();
                if(!ResidentNotificationSettings.isDisabled()) NotificationHelper.show(DrWalletApplication.getAppContext(),
                        12213232);
            }
        });
    }

    /**
     * Each method from here through runSyncAndNotify only forwards to one worker method further
     * down, with the same arguments and result.
     */
    public static void checkNewReceipts()  {
        loadNewReceiptIds();
    }

    public static void pushApprovedPendingInputs() {
        sendApprovedPendingInputs();
    }

    public static void purgeSyncedItems() {
        purgeAllSyncedItems();
    }

    public static void removeUnusedReceipts() {
        deleteUnusedReceiptRecords();
    }

    public static void refreshSuperCategories() {
        fetchSuperCategoryMap();
    }

    public static SyncRequest createSyncRequest() throws SQLException {
        return buildSyncRequestBody();
    }

    public static void scheduleBalanceLogs() {
        postBalanceLogs();
    }

    public static SyncStatus applySyncResponse(SyncResponse response, boolean isFirstSync) {
        return saveSyncResponse(response, isFirstSync);
    }

    public static void applyPendingInputs(SyncBase.PendingList pendingList) {
        savePendingInputs(pendingList);
    }

    public static Boolean isSyncRequired() {
        return checkIfServerUpdated();
    }

    public static void runSyncAndNotify() {
        syncAndNotifyUser();
    }

    /**
     * Finds receipts with status_id 4 that are not deleted and have an id above the last notified
     * one, then posts their ids in ascending order as a NewReceiptsEvent on the main thread.
     */
    public static void loadNewReceiptIds() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<Integer>>() {
            @Override
            public List<Integer> doInBackground(Object... params) {

                PrefStore.Pref<Integer> lastNotifiedReceiptId = PrefStore.lastNotifiedReceiptId;
                Integer lastNotifiedId = lastNotifiedReceiptId.get();
                Integer lastId = new QueryBuilder(Receipt.class)
                        .select("MAX(id)") //
                        .whereEquals("status_id", 4) //
                        .whereBool("is_deleted", false) //
                        .scalarInteger("checkNewReceipt:lastId");

                // No matching receipt means nothing is posted. On the first run the current
                // maximum is only stored as the baseline, so receipts that already exist never
                // trigger an event. Example: with 10 stored and a maximum of 13, the query returns
                // 11, 12 and 13; the stored value is not changed here.
                if(lastId == null) {
                    return Collections.emptyList();
                } else if(lastNotifiedId == null) {
                    lastNotifiedReceiptId.put(lastId);
                    return Collections.emptyList();
                } else if(lastId.equals(lastNotifiedId)) {
                    return Collections.emptyList();
                } else {
                    List<Integer> newReceiptIds = new QueryBuilder(Receipt.class) //
                            .select("id") //
                            .whereEquals("status_id", 4) //
                            .whereBool("is_deleted", false) //
                            .appendWhere("id > " + lastNotifiedId) //
                            .orderBy("id") //
                            .queryList("checkNewReceipt:getids");
                    return newReceiptIds;
                }
            }

            @Override
            public void onPostExecute(List<Integer> newReceiptIds) {
                if(newReceiptIds.size() > 0) {
                    EventBus.getDefault().post(new NewReceiptsEvent(newReceiptIds));
                }
            }
        });
    }

    /**
     * Sends the ids of every approved PendingInput to the server. Only after the server accepts
     * them are those rows deleted locally and the server's current pending list fetched and merged
     * through applyPendingInputs. Failures of either call are ignored, so the approved rows remain
     * and are sent again on the next successful sync.
     */
    public static void sendApprovedPendingInputs() {

        final List<Integer> pendingIds = new QueryBuilder(PendingInput.class) //
                .select("id") //
                .whereBoolean("is_approved", true) //
                .queryList("getApprovedPendingInputs");


        DrWalletApi.getService().notifyPendingInputApproved(new SyncBase.IdList(pendingIds), new Callback<DrWalletApi.SimpleResponse>() {
            @Override
            public void success(DrWalletApi.SimpleResponse simpleResponse, Response response) {

                // Each id is looked up again when the reply arrives, and a row that no longer
                // exists by then is skipped.
                for(Integer pendingId: pendingIds) {
                    PendingInput pi = EntityRepository.forClass(PendingInput.class).findById(pendingId);
                    if(pi != null) {
                        DatabaseHelper.getInstance().delete(pi);
                    }
                }
                DrWalletApi.getService().getPendingInputs(new Callback<SyncBase.PendingList>() {
                    @Override
                    public void success(SyncBase.PendingList pendingList, Response response) {
                        applyPendingInputs(pendingList);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });



    }

    /**
     * For each listed model type, removes rows that are both soft-deleted and already synced.
     * Deletions not yet synced are kept, because queryUpdatedRecords still selects them for upload
     * through is_synced false.
     */
    public static void purgeAllSyncedItems() {
        purgeSyncedItemsOf(Goal.class);
        purgeSyncedItemsOf(Account.class);
        purgeSyncedItemsOf(Category.class);
        purgeSyncedItemsOf(Shop.class);
        purgeSyncedItemsOf(Receipt.class);
        purgeSyncedItemsOf(AccountTransfer.class);
        purgeSyncedItemsOf(Budget.class);
        purgeSyncedItemsOf(Transaction.class);
    }

    public static <T extends BaseModel> void purgeSyncedItemsOf(Class<T> modelClass) {
        QueryBuilder query = new QueryBuilder(modelClass) //
                .select("id") //
                .whereBoolean("is_synced", true) //
                .whereBool("is_deleted", true); //
        DatabaseHelper db = DatabaseHelper.getInstance();
        for(T deletedItem: EntityRepository.forClass(modelClass).findAllByQuery(query)) {
            db.delete(deletedItem);
        }
    }

    /**
     * Deletes receipts that no transaction references, except those with status_id 1, 3, 6 or 7.
     * The IS NOT NULL filter in the subquery matters because, in SQL, NOT IN against a list
     * containing NULL matches no row, which would delete nothing.
     */
    public static void deleteUnusedReceiptRecords() {
        List<Object[]> unusedReceiptIds = new QueryBuilder(Transaction.class).select(null).executeQuery(
                "select id from receipts where id not in (select receipt_id from transactions WHERE receipt_id IS NOT NULL) " +
                        "AND status_id not in (1,6,3,7)",
                        "UnusedRecord",
                false);
        for(Object[] row: unusedReceiptIds) {
            DatabaseHelper.getInstance().deleteById(Receipt.class, (Integer)row[0], false);
        }
    }

    /**
     * Repeats on each call until it succeeds once. superCategoryFilled is set only after a
     * non-empty list has been applied, so a null or empty reply, or a network failure, leaves it
     * false and the next call tries again. Categories whose guid is not found locally are skipped.
     */
    public static void fetchSuperCategoryMap() {
        if(!PrefStore.superCategoryFilled.get()) {
            DrWalletApi.getService().getSuperCategoryMap(new Callback<CategoryEntry.CategoryList>() {
                @Override
                public void success(CategoryEntry.CategoryList categoryList, Response response) {
                    if(categoryList == null || categoryList.categories ==null||categoryList.categories.size() == 0) {
                        // failure is called with null to share the error path; its body is empty,
                        // so this only ends the attempt without setting the flag.
                        failure(null);
                        return;
                    }

                    for(CategoryEntry ce: categoryList.categories) {
                        Category c = EntityRepository.forClass(Category.class).findByGuid(ce.category_guid);
                        if(c == null) continue;
                        c.setSuperCategoryId(ce.super_category_id);
                        c.save();
                    }
                    PrefStore.superCategoryFilled.put(true);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Selects the rows to upload for one model type and converts each to its API model. With the
     * bug_2014_12_not_updating flag set, it selects every row with is_synced false; without it,
     * every row whose updated_at is after a fixed cutoff date, whatever its sync state. The cast
     * to D is unchecked, so D must match what SyncUtils.toApiModel returns for modelClass.
     */
    public static <T extends BaseModel, D extends SyncedModel<T>>
    List<D> queryUpdatedRecords(Class<T> modelClass, Class<D> updateApiModelClass) throws SQLException {
        Dao<T, ?> dao = DatabaseHelper.getInstance().getDao(modelClass);
        List<T> toUpdated1;
        if(PrefStore.bugFixed.get("bug_2014_12_not_updating")) {
            toUpdated1 = dao.queryForEq("is_synced", false);
        } else {
            toUpdated1 = dao.query(dao.queryBuilder() //
                    .where().gt("updated_at", CalendarUtils.createDate(2014, 12, 18).getTime()) //
                    .prepare());
        }
        // A null query result becomes an empty list, so the method returns an empty list rather
        // than null.
        if(toUpdated1 == null) toUpdated1 = Collections.emptyList();
        List<D> apiModels = new ArrayList<>();
        for(T a: toUpdated1) {
            apiModels.add((D) SyncUtils.toApiModel(a));
        }
        return apiModels;
    }

    /**
     * Collects the selected rows of eight model types into one request, stamped with the device's
     * current time. last_server_updated stays null until the first sync has stored a value, and
     * startSync reads that null as the first-sync marker.
     */
    public static SyncRequest buildSyncRequestBody() throws SQLException {
        SyncRequest spm = new SyncRequest();
        spm.current_time = new Date();
        spm.last_server_updated = UserSession.getCurrent().getLastServerUpdated();

        spm.goals = queryUpdatedRecords(Goal.class, com.melrero.dr.wallet.api.model.Goal.class);
        spm.accounts = queryUpdatedRecords(Account.class, AccountModel.class);
        spm.account_transfers = queryUpdatedRecords(AccountTransfer.class, AccountTransferRecord.class);
        spm.budgets = queryUpdatedRecords(Budget.class, MonthlyBudgetRecord.class);
        spm.categories = queryUpdatedRecords(Category.class, CategoryRecord.class);
        spm.receipts = queryUpdatedRecords(Receipt.class, com.melrero.dr.wallet.api.model.Receipt.class);
        spm.shops = queryUpdatedRecords(Shop.class, com.melrero.dr.wallet.api.model.Shop.class);
        spm.transactions = queryUpdatedRecords(Transaction.class, ExpenseEntry.class);

        // User settings and client preferences are sent only after a first sync. The user record
        // is added only when userUpdatedAt is non-null; otherwise the user field keeps its default
        // value.
        if(UserSession.getCurrent().getLastServerUpdated() != null) {
            if(PrefStore.userUpdatedAt.get() != null) {
                spm.user = Arrays.asList(new NotificationSettings(UserSession.getCurrent()));
            }
            spm.client_settings = buildClientSettings();
        }

        return spm;
    }

    /**
     * Creates one PreferenceSync per label from PreferenceSync.getLabelsToSync, in that order; an
     * empty label list gives an empty list, not null.
     */
    public static List<PreferenceSync> buildClientSettings() {
        List<PreferenceSync> settingsToSync = new ArrayList<PreferenceSync>();
        List<String> labels = PreferenceSync.getLabelsToSync();
        for(String label: labels) {
            settingsToSync.add(new PreferenceSync(label));
        }
        return settingsToSync;
    }

    /**
     * Counts the rows whose is_synced is false; checkIfServerUpdated uses this to decide whether
     * local changes force a sync.
     */
    public static Integer countUnsyncedItems(Class<? extends BaseModel> clazz) {
        QueryBuilder qb = new QueryBuilder(clazz) //
                .select("count(*)") //
                .whereBoolean("is_synced", false);
        return (Integer)qb.count("getUnSyncedItemCount:" + clazz.getSimpleName());
    }

    /**
     * Waits five seconds through a Handler bound to the calling thread, which therefore needs a
     * Looper, as the main thread where onPostExecute runs has. It then posts the current balance
     * of each aggregation account; each reply goes only to a LoggingCallback.
     */
    public static void postBalanceLogs() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Account> accounts = EntityRepository
                        .forClass(Account.class)
                        .findAllByBoolean("is_account_aggregation", true);
                for(Account a: accounts) {
                    DrWalletApi.getService().postBalanceLog(new com.melrero.dr.wallet.api.model.AccountValue(a.getGuId(), a.getCurrentBalance()),
                            new DrWalletApi.LoggingCallback("balanceLog") );
                }
            }
        }, 5000);
    }


    /** saves Sync Response and returns if succeeded */
    public static SyncStatus saveSyncResponse(final SyncResponse response, final boolean isFirstSync) {
        // All writes run in one database transaction, so an SQLException anywhere rolls back every
        // model type and returns DATABASING_ERROR. setLastServerUpdated is the final step, so a
        // failure before it leaves the previous timestamp in place for the next request.
        try {
            return TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<SyncStatus>() {
                @Override
                public SyncStatus call() throws SQLException {
                    SyncUtils.pushUpdates(response.goals, Goal.class, isFirstSync);
                    SyncUtils.pushUpdates(response.accounts, Account.class, isFirstSync);
                    SyncUtils.pushUpdates(response.categories, Category.class, isFirstSync);
                    SyncUtils.pushUpdates(response.shops, Shop.class, isFirstSync);
                    SyncUtils.pushUpdates(response.receipts, Receipt.class, isFirstSync);
                    SyncUtils.pushUpdates(response.account_transfers, AccountTransfer.class, isFirstSync);
                    SyncUtils.pushUpdates(response.budgets, Budget.class, isFirstSync);
                    SyncUtils.pushUpdates(response.transactions, Transaction.class, isFirstSync);

                    DatabaseHelper.touchCache();

                    UserSession userSession = null;
                    // An empty user list keeps the current session; otherwise the session returned
                    // by save is the one that receives the new server timestamp below.
                    if(response.user.size()>0) {
                        userSession = response.user.get(0).save();
                    } else {
                        userSession = UserSession.getCurrent();
                    }

                    List<PreferenceSync> clientSettings = response.client_settings;
                    if(clientSettings != null) {
                        for(PreferenceSync sp: clientSettings) {
                            sp.save();
                        }
                        // Once the server has returned settings, settingUpdatedAt and nfcUpdatedAt
                        // are cleared, so checkIfServerUpdated no longer treats them as pending
                        // local changes.
                        if(response.client_settings.size() > 0) {
                            PrefStore.settingUpdatedAt.put(null);
                            PrefStore.nfcUpdatedAt.put(null);
                        }
                    }

                    // Both cleanups run inside the same transaction, after the incoming rows are
                    // written. Receipts that incoming transactions now reference therefore count
                    // as used and are kept.
                    removeUnusedReceipts();
                    purgeSyncedItems();

                    ClearableRegistry.clearAll();
                    if(userSession != null) {
                        // The server-supplied next_last_server_updated becomes the
                        // last_server_updated of the next request.
                        userSession.setLastServerUpdated(response.next_last_server_updated);
                    }
                    return SyncStatus.SUCCESS;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            AppUtil.reportException(e);
            return SyncStatus.DATABASING_ERROR;
        }
    }

    /**
     * On a background task, inserts server pending account transfers and categorizations whose id
     * is not stored yet, so duplicates by id are skipped; null or empty lists are skipped too. An
     * ItemEvent for the pending section is posted only when at least one row was added.
     */
    public static void savePendingInputs(final SyncBase.PendingList pendingsFromServer) {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object... params) {
                boolean isChanged = false;
                if (pendingsFromServer.pending_account_transfers != null && pendingsFromServer.pending_account_transfers.size() > 0) {
                    for (PendingTransactionRecord pt : pendingsFromServer.pending_account_transfers) {
                        PendingInput newPending = pt.toPendingAccountTransfer();

                        // Example: a server list with ids 5 and 7, where 5 already exists, creates
                        // only 7 and sets isChanged, so the event fires once.
                        Integer count = new QueryBuilder(PendingInput.class).select("count(*)").whereEquals("id", newPending.getId()).count("pendingInputValidation");
                        if (count == 0) {
                            DatabaseHelper.getInstance().create(newPending);
                            isChanged = true;
                        }
                    }
                }

                if (pendingsFromServer.pending_categorizations != null && pendingsFromServer.pending_categorizations.size() > 0) {
                    for (PendingCategorizationRecord pt : pendingsFromServer.pending_categorizations) {
                        PendingInput newPending = pt.toPendingCategorization();
                        Integer count = new QueryBuilder(PendingInput.class).select("count(*)").whereEquals("id", newPending.getId()).count("pendingInputValidation");
                        if (count == 0) {
                            DatabaseHelper.getInstance().create(newPending);
                            isChanged = true;
                        }
                    }
                }
                return isChanged;
            }

            @Override
            public void onPostExecute(Boolean isChanged) {
                if (isChanged) {
                    EventBus.getDefault().post(new ItemEvent(new PendingInputSection(), 0));
                }
            }
        });
    }

    /**
     * Checks to only call the status API when there are no unsynced objects
     * @return true if there are unsynced objects or error
     */
    public static Boolean checkIfServerUpdated() {
        // Checks run from cheapest to most expensive. It returns true if the update flag is unset,
        // if any preference marker is set, if any of six model types has unsynced rows, or if no
        // first-sync timestamp exists. Only after all of these does it call the server's status
        // endpoint, synchronously, so it must run off the main thread.
        if (!PrefStore.bugFixed.get("bug_2014_12_not_updating")) {
            return true;
        }
        if (PrefStore.userUpdatedAt.get() != null || PrefStore.settingUpdatedAt.get() != null || PrefStore.nfcUpdatedAt.get() != null) {
            return true;
        }

        if (countUnsyncedItems(Transaction.class) >0) {
            return true;
        }
        if (countUnsyncedItems(Receipt.class) > 0) {
            return true;
        }
        if (countUnsyncedItems(Shop.class) > 0) {
            return true;
        }
        if (countUnsyncedItems(AccountTransfer.class) > 0) {
            return true;
        }
        if (countUnsyncedItems(Category.class) > 0) {
            return true;
        }
        if (countUnsyncedItems(Account.class) > 0) {
            return true;
        }

        if (UserSession.getCurrent().getLastServerUpdated() == null) {
            return true;
        }

        try {
            // The timestamp is formatted in the device's default time zone, with z appending the
            // zone name. A null reply counts as not updated, while a network error counts as
            // updated, so the sync still runs.
            UpdateStatus status = DrWalletApi.getService().checkIfUpdated(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").format(UserSession.getCurrent().getLastServerUpdated()));
            return status != null && status.is_updated;
        } catch (RetrofitError e) {
            return true;
        }
    }

    /**
     * A sync with user follow-ups runs only when the premium check reports no change; a premium
     * change only posts PremiumChangedEvent and does not sync.
     */
    public static void listenForConnectivity() {
        // to trigger MonthlyPremiumCheck and auto sync
        MonthlyPremiumChecker.checkMonthlyPremium2(new MonthlyPremiumChecker.MonthlyPremiumCallback() {

            @Override
            public void onNoChange() {
                SyncManager.runSyncAndNotify();
            }

            @Override
            public void onPremiumChanged(PremiumResponse premium) {
                EventBus.getDefault().post(new PremiumChangedEvent());
            }

        });
    }

    /**
     * NO_UPDATE comes from a skipped round trip, DATABASING_ERROR from a failed save transaction,
     * and UNKNOWN_ERROR from unmapped HTTP statuses or from SQL errors while building the request.
     */
    public static enum SyncStatus {
        AUTHENTICATE_ERROR,
        SERVER_ERROR,
        SUCCESS,
        NO_UPDATE,
        DATABASING_ERROR,
        UNKNOWN_ERROR
    }
}
