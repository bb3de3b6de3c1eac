package com.melrero.dr.wallet.api;

import app.db.QueryBuilder;

import com.j256.ormlite.stmt.SelectArg;
import com.melrero.dr.wallet.api.model.AccountModel;
import com.melrero.dr.wallet.api.model.AccountTransferRecord;
import com.melrero.dr.wallet.api.model.CategoryRecord;
import com.melrero.dr.wallet.api.model.ExpenseEntry;
import com.melrero.dr.wallet.api.model.Goal;
import com.melrero.dr.wallet.api.model.MonthlyBudgetRecord;
import com.melrero.dr.wallet.api.model.Receipt;
import com.melrero.dr.wallet.api.model.Shop;
import com.melrero.dr.wallet.util.GuidConverter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;

/** Runs the backend stand-in on 127.0.0.1 and points the app's API base URL at it. */
public abstract class BackendTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("drwallet.api.url", "http://127.0.0.1:" + StubServer.start(0) + "/api/v1");
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Each test builds a new app and database helper, as a new process would, so what a process
     * keeps statically starts afresh too: a sync the previous test left running, the raw-query DAO,
     * the guid maps and the sync records' SelectArgs (bound to the helper's columns).
     */
    @Before
    public void startAsANewProcess() throws Exception {
        SyncManager.syncInProgress = false;
        QueryBuilder.dao = null;
        GuidConverter.instances.clear();
        for (Class<?> record : new Class<?>[]{AccountModel.class, AccountTransferRecord.class, CategoryRecord.class,
                ExpenseEntry.class, Goal.class, MonthlyBudgetRecord.class, Receipt.class, Shop.class}) {
            for (Field f : record.getDeclaredFields()) {
                if (f.getType() == SelectArg.class && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, new SelectArg());
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP run meanwhile). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
