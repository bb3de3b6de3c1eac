/*
 * Bridges local ORM models and the sync API. toApiModel wraps a local row in the matching API
 * record by its runtime type. waitForSync counts unsynced accounts and categories off the main
 * thread and, if any remain, runs a sync behind a progress dialog. pushUpdates writes records
 * received from sync back into the local table. Records known locally by id or guid are updated
 * through one prepared statement whose bound arguments are reset for each record, the others are
 * inserted, and a failure on one record is reported without stopping the batch.
 */
package com.melrero.dr.wallet.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.AccountModel;
import com.melrero.dr.wallet.api.model.AccountTransferRecord;
import com.melrero.dr.wallet.api.model.CategoryRecord;
import com.melrero.dr.wallet.api.model.ExpenseEntry;
import com.melrero.dr.wallet.api.model.Goal;
import com.melrero.dr.wallet.api.model.MonthlyBudgetRecord;
import com.melrero.dr.wallet.api.model.SyncedModel;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import app.db.DatabaseHelper;
import app.db.EntityRepository;
import app.db.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SyncUtils {

    // Chooses the API record by instanceof checks on the local model; any other BaseModel subtype
    // throws IllegalStateException.
    public static <T extends BaseModel> SyncedModel toApiModel(final T model) {
        if (model instanceof Account) {
            return new AccountModel((Account) model);
        } else if (model instanceof AccountTransfer) {
            return new AccountTransferRecord((AccountTransfer) model);
        } else if (model instanceof Budget) {
            return new MonthlyBudgetRecord((Budget) model);
        } else if (model instanceof Category) {
            return new CategoryRecord((Category) model);
        } else if (model instanceof Receipt) {
            return new com.melrero.dr.wallet.api.model.Receipt((Receipt) model);
        } else if (model instanceof Shop) {
            return new com.melrero.dr.wallet.api.model.Shop((Shop) model);
        } else if (model instanceof Transaction) {
            return new ExpenseEntry((Transaction) model);
        } else if (model instanceof com.melrero.dr.wallet.db.model.Goal) {
            return new Goal((com.melrero.dr.wallet.db.model.Goal) model);
        } else {
            throw new IllegalStateException("pleas");
        }
    }

    public static void waitForSync(final Activity activity) {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Integer>() {
            @Override
            public Integer doInBackground(Object... params) {
                // Counts rows with is_synced false in the Account and Category tables only; other
                // tables are not checked here.
                return new QueryBuilder(Account.class).select("count(*)")
                        .whereBoolean("is_synced", false)
                        .count("requireSyncedItems")
                        + new QueryBuilder(Category.class).select("count(*)")
                        .whereBoolean("is_synced", false)
                        .count("requireSyncedItems");
            }

            @Override
            public void onPostExecute(Integer count) {
                // A null or zero count skips the sync, and no dialog is shown.
                if (count != null && count > 0) {
                    final ProgressDialog dialog = Dialogs
                            .createProgressDialog(activity, "しばらくお待ちください");
                    // The dialog appears from onStart and is dismissed on the result only while it
                    // is still showing and the activity is not finishing.
                    SyncManager.startSync(new SyncManager.SyncCallback() {
                        @Override
                        public void onStart() {
                            dialog.show();
                        }

                        @Override
                        public void onResult(SyncManager.SyncStatus status) {
                            if (dialog.isShowing() && !activity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    // With isDesc true the guid-to-id lookup is skipped, so only records that arrive with an id
    // are updated. An SQLException from getting the DAO or preparing the statement propagates;
    // per-record failures do not.
    public static <SM extends SyncedModel<Model>, Model extends BaseModel>
    void pushUpdates(final List<SM> updateRecords,
                     Class<Model> modelClass,
                     boolean isDesc) throws SQLException {
        final Dao<Model, Integer> dao =
                (Dao<Model, Integer>) DatabaseHelper.getInstance().getDao(modelClass);
        UpdateBuilder<Model, Integer> builder = dao.updateBuilder();
        // Null or empty lists return before any statement is prepared.
        if (updateRecords == null || updateRecords.size() == 0) {
            return;
        }
        final SM checkRecord = updateRecords.get(0);
        // The first record's setArgs is applied to the builder before prepare, so the prepared
        // statement reflects that record's setup for every record in the list.
        checkRecord.setArgs(builder);
        StringBuilder sb = new StringBuilder();
        sb.append(modelClass.toString()).append(":").append(updateRecords.size());
        // Records without a guid come first
        Collections.sort(updateRecords, new Comparator<SM>() {
            @Override
            public int compare(SM a, SM b) {
                if ((a.guid == null) ^ (b.guid == null)) {
                    return (a.guid == null) ? -1 : 1;
                }
                if (a.guid == null) {
                    return 0;
                }
                return a.guid.compareTo(b.guid);
            }
        });

        // Placeholders bound per record; guid appears in both the SET and the WHERE clause, so one
        // value fills both.
        SelectArg id = new SelectArg();
        SelectArg guid = new SelectArg();
        SelectArg is_deleted = new SelectArg();

        builder.updateColumnValue("is_deleted", is_deleted);
        builder.updateColumnValue("guid", guid);
        builder.updateColumnValue("is_synced", true);
        // Matches a row by local id or by guid and marks it synced.
        builder.where().eq("id", id).or().eq("guid", guid);
        final PreparedUpdate<Model> preparedUpdate = builder.prepare();

        GuidConverter guidConver =
                GuidConverter.getInstance(modelClass);

        EntityRepository<Model> repo = EntityRepository.forClass(modelClass);
        final Date now = new Date();
        for (final SM arg : updateRecords) {
            if (!isDesc) {
                // The guid lookup fills an id only when a local row is found; otherwise the record
                // is inserted below.
                if (arg.id == null) {
                    Integer foundId = guidConver.findGuid(arg.guid);
                    if (foundId != null) {
                        arg.id = foundId;
                    }
                }
            }
            if (arg.id == null) {
                try {
                    final Model model = arg.toModel();
                    if (model != null) {
                        // Missing timestamps take one shared time for the whole batch.
                        if (model.getCreatedAt() == null) {
                            model.setCreatedAt(now);
                        }
                        if (model.getUpdatedAt() == null) {
                            model.setUpdatedAt(now);
                        }
                        // Only a successful insert is cached in the converter, so later guid
                        // lookups find the new row.
                        if (repo.insert(model)) {
                            guidConver.cacheModel(model);
                        }
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException from conversion or insert is reported with the record,
                    // and the loop moves on.
                    AppUtil.reportException(e, arg);
                }
            } else {
                id.setValue(arg.id);
                guid.setValue(arg.guid);
                is_deleted.setValue(arg.is_deleted);
                // The record binds its own column values; false skips it without an update.
                if (!arg.setArgValues(builder)) {
                    continue;
                }
                try {
                    dao.update(preparedUpdate);
                } catch (SQLException e) {
                    AppUtil.reportException(e, arg);
                }
            }
        }
        // Runs once after the whole batch, including batches where some records failed.
        QueryBuilder.clearCache();
    }
}
