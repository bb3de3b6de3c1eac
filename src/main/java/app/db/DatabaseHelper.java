/*
 * Opens the app's SQLite database through ORMLite as one shared helper, builds or migrates its
 * twelve entity tables, and offers generic create, update, delete and id lookup for any mapped
 * entity. init must run before getInstance, which throws until then. Writes that touch the cache
 * stamp cacheTime and call ClearableRegistry.clearAll, where EntityRepository's repositoryCache
 * and QueryBuilder's queryCache register themselves once their classes load. Most failures are
 * printed, often reported through AppUtil, and turned into false, zero or null; recreateTables
 * instead rethrows.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.db.model.NfcHistory;
import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Template;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.db.model.Word;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Set by init; getInstance throws IllegalStateException while it is still null.
     */
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        // The file name and schema version 9 are fixed here. Raising the version makes the helper
        // call onUpgrade, so the new number needs its own case there, and onCreate must still
        // build the newest schema directly.
        super(context, "drwallet.db.v2", null, 9);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        } else {
            return instance;
        }
    }

    public static void init(Context context) {
        // The application context is kept rather than the context passed in, which may be
        // shorter-lived.
        instance = new DatabaseHelper(context.getApplicationContext());
        // QueryBuilder's raw-query DAO belongs to the previous helper's connection.
        QueryBuilder.dao = null;
    }

    /**
     * キャッシュに最後に触れた時刻
     */
    public static Date cacheTime;

    /**
     * 指定日時以降Cacheに触れられたか
     * @param date 基準
     * @return 触れられていればtrue
     */
    public static boolean isUpdatedAfter(Date date) {
        // Example: the cache was last touched at 10:05; a date of 10:00 gives true, while 10:05 or
        // later gives false because after is strict. A null cacheTime means nothing was touched
        // since the process started; a null date means any touch counts.
        if (cacheTime == null)
            return false;
        else if (date == null)
            return true;
        else
            return cacheTime.after(date);
    }


    /**
     * Every write routed through here advances cacheTime for isUpdatedAfter and clears the
     * registered caches, so list queries and repository lookups read the database again afterward.
     */
    public static void touchCache() {
        cacheTime = new Date();
        ClearableRegistry.clearAll();
    }


    public <T> boolean create(T entity) {
        // Always touches the cache; createWithCacheTouch with false skips that step.
        return createWithCacheTouch(entity, true);
    }

    public <T> boolean update(T entity) {
        // The cache is cleared before the write, so it stays cleared even when the update fails.
        touchCache();
        try {
            getDao((Class<T>) entity.getClass()).update(entity);
            return true;
        } catch (SQLException e) {
            AppUtil.reportException(e);
            e.printStackTrace();
            return false;
        }
    }

    public <T> boolean updateEntity(T entity) {
        return update(entity);
    }

    public <T> boolean delete(T entity) {
        touchCache();
        try {
            Dao<T, ?> dao = getDao((Class<T>) entity.getClass());
            // True only when exactly one row was removed; an entity whose row is already gone
            // gives false.
            return dao.delete(entity) == 1;
        } catch (SQLException e) {
            AppUtil.reportException(e);
            e.printStackTrace();
            return false;
        }
    }

    public <T> int deleteById(Class<T> cls, Integer id, boolean withTouch) {
        // With false, cached copies of the deleted row stay in repository caches and query results
        // until the next touch or an explicit invalidate.
        if (withTouch) {
            touchCache();
        }
        try {
            Dao<T, ?> dao = getDao(cls);
            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("id", id);
            // Returns the number of rows whose id column matched: 1 for an existing id, 0 when
            // none matched or on SQLException.
            return dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            e.toString();
            return 0;
        }
    }

    public <T> boolean createWithCacheTouch(T entity, boolean withTouch) {
        // EntityRepository.insert passes false, leaving caches and cacheTime unchanged after the
        // insert.
        if (withTouch) {
            touchCache();
        }
        try {
            getDao((Class<T>) entity.getClass()).create(entity);
            return true;
        } catch (SQLException e) {
            AppUtil.reportException(e);
            e.printStackTrace();
            return false;
        }
    }

    public void recreateTables() throws SQLException {
        // All drops and creates run in one transaction, so a failure rolls the whole batch back
        // and rethrows the SQLException to the caller.
        TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws SQLException {
                // ignoreErrors true lets a table that does not exist be skipped instead of
                // aborting the transaction.
                TableUtils.dropTable(getConnectionSource(), Account.class, true);
                TableUtils.dropTable(getConnectionSource(), AccountTransfer.class, true);
                TableUtils.dropTable(getConnectionSource(), Budget.class, true);
                TableUtils.dropTable(getConnectionSource(), Category.class, true);
                TableUtils.dropTable(getConnectionSource(), Receipt.class, true);
                TableUtils.dropTable(getConnectionSource(), Shop.class, true);
                TableUtils.dropTable(getConnectionSource(), Transaction.class, true);
                TableUtils.dropTable(getConnectionSource(), Goal.class, true);
                TableUtils.dropTable(getConnectionSource(), Template.class, true);
                TableUtils.dropTable(getConnectionSource(), NfcHistory.class, true);
                TableUtils.dropTable(getConnectionSource(), Word.class, true);
                TableUtils.dropTable(getConnectionSource(), PendingInput.class, true);

                // This create list matches onCreate; a new entity table has to be added to both.
                TableUtils.createTable(getConnectionSource(), Account.class);
                TableUtils.createTable(getConnectionSource(), AccountTransfer.class);
                TableUtils.createTable(getConnectionSource(), Budget.class);
                TableUtils.createTable(getConnectionSource(), Category.class);
                TableUtils.createTable(getConnectionSource(), Receipt.class);
                TableUtils.createTable(getConnectionSource(), Shop.class);
                TableUtils.createTable(getConnectionSource(), Transaction.class);
                TableUtils.createTable(getConnectionSource(), Goal.class);
                TableUtils.createTable(getConnectionSource(), Template.class);
                TableUtils.createTable(getConnectionSource(), NfcHistory.class);
                TableUtils.createTable(getConnectionSource(), Word.class);
                TableUtils.createTable(getConnectionSource(), PendingInput.class);
                return true;
            }
        });
    }

    public <T> T queryById(Class<T> cls, Integer id) {
        // A null id returns null before any DAO is opened.
        if (id == null) return null;
        try {
            Dao<T, Integer> dao = getDao(cls);

            // queryForId gives null when no row has that id; EntityRepository's cache loader
            // receives that null as the entity.
            return dao.queryForId(id);
        } catch (SQLException | NullPointerException e) {
            e.printStackTrace();
            e.toString();
            return null;
        }
    }

    /**
     * Runs when the database has no schema yet and builds the full current schema, so no onUpgrade
     * step runs for a fresh install. The first failing create stops the remaining ones; the error
     * is reported, not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        try {
            TableUtils.createTable(getConnectionSource(), Account.class);
            TableUtils.createTable(getConnectionSource(), AccountTransfer.class);
            TableUtils.createTable(getConnectionSource(), Budget.class);
            TableUtils.createTable(getConnectionSource(), Category.class);
            TableUtils.createTable(getConnectionSource(), Receipt.class);
            TableUtils.createTable(getConnectionSource(), Shop.class);
            TableUtils.createTable(getConnectionSource(), Transaction.class);
            TableUtils.createTable(getConnectionSource(), Goal.class);
            TableUtils.createTable(getConnectionSource(), Template.class);
            TableUtils.createTable(getConnectionSource(), NfcHistory.class);
            TableUtils.createTable(getConnectionSource(), Word.class);
            TableUtils.createTable(getConnectionSource(), PendingInput.class);
        } catch (SQLException e) {
            AppUtil.reportException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
        // Applies each version step in ascending order. Example: upgrading from 4 to 9 runs cases
        // 5, 7, 8 and 9; 6 has no case and falls to default.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            new StringBuilder().append("version:").append(version);
            // Each step catches its own SQLException, so a failing step is reported and the loop
            // still runs the later ones.
            switch (version) {
                case 2:
                    try {
                        // Existing rows get NULL in the added column.
                        getDao(Category.class)
                                .executeRaw("ALTER TABLE `categories` ADD COLUMN super_category_id INTEGER;");
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        // Databases older than version 3 get the Word table here; newer installs
                        // get it from onCreate.
                        TableUtils.createTable(getConnectionSource(), Word.class);
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        getDao(Transaction.class)
                                .executeRaw("CREATE INDEX index_on_is_excluded_from_summary ON transactions (is_excluded_from_summary);");
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        // Both statements share one try, so if creating the table fails the ALTER
                        // on account_transfers is skipped as well.
                        TableUtils.createTable(getConnectionSource(), PendingInput.class);

                        getDao(AccountTransfer.class)
                                .executeRaw("ALTER TABLE `account_transfers` ADD COLUMN name VARCHAR;");
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        getDao(Account.class)
                                .executeRaw("ALTER TABLE `accounts` ADD COLUMN form_group_name VARCHAR;");
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        // executeRaw sends the SQL as written, so the DAO's entity class need not
                        // match the table being altered.
                        getDao(Account.class)
                                .executeRaw("ALTER TABLE `receipts` ADD COLUMN mobile_order_shop_id INTEGER;");
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    try {
                        // One DAO runs both ALTER statements; if the first fails, the second is
                        // skipped and the error is only reported.
                        Dao<Receipt, Integer> dao = getDao(Receipt.class);
                        dao
                                .executeRaw("ALTER TABLE `receipts` ADD COLUMN note VARCHAR;");
                        dao
                                .executeRaw("ALTER TABLE `account_transfers` ADD COLUMN note VARCHAR;");

                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        e.getMessage();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
