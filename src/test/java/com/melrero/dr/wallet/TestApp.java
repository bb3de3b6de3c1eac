/*
 * Puts back to a fresh state what the app keeps in static fields, which would otherwise carry over
 * from one Robolectric test to the next in the same JVM. reset only writes static fields, partly
 * through reflection for those with no setter.
 */
package com.melrero.dr.wallet;

import app.db.DatabaseHelper;
import app.db.QueryBuilder;

import com.facebook.AccessToken;
import com.j256.ormlite.stmt.SelectArg;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.AccountModel;
import com.melrero.dr.wallet.api.model.AccountTransferRecord;
import com.melrero.dr.wallet.api.model.CategoryRecord;
import com.melrero.dr.wallet.api.model.ExpenseEntry;
import com.melrero.dr.wallet.api.model.Goal;
import com.melrero.dr.wallet.api.model.MonthlyBudgetRecord;
import com.melrero.dr.wallet.api.model.Receipt;
import com.melrero.dr.wallet.api.model.Shop;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.GuidConverter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Shared test helper. Robolectric builds a new Application and database per test in one JVM, as a
 * new process would; call {@link #reset()} in a @Before so what the app keeps statically starts
 * afresh too.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Drops a sync the previous test left running, the event bus and its subscribers, the Facebook
     * stand-in's signed-in token, the raw-query DAO, the guid maps, every cache
     * registered with ClearableRegistry (entity repositories, balances, ...) and the sync records'
     * static SelectArgs (bound to the previous helper's columns).
     */
    public static void reset() throws Exception {
        // Cleared so BackendTest.awaitIdle does not wait on a sync that belonged to the previous
        // test.
        SyncManager.syncInProgress = false;
        // A new event bus: the screens of earlier tests stay subscribed to the old one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static instance null, EventBus.getDefault() builds a new bus on its next call.
        bus.set(null, null);
        AccessToken.Companion.setCurrentAccessToken(null);
        QueryBuilder.dao = null;
        DatabaseHelper.cacheTime = null;
        GuidConverter.instances.clear();
        ClearableRegistry.clearAll();
        // Every static SelectArg field of these record classes, private ones too through
        // setAccessible, gets a new SelectArg. Instance fields and fields of other types are left
        // alone.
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
}
