package com.melrero.dr.wallet.entry;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/**
 * The app on the backend stand-in with a trial user, two accounts and an expense and an income
 * category.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class EntryTestBase {
    public Account wallet, bank;
    public Category food, salary;

    @Before
    public void setUpApp() throws Exception {
        StartApp.startServer();
        TestApp.reset();
        RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("drwallet.api.url") + "/users/trial/token.json").openConnection();
        c.setRequestMethod("POST");
        JsonObject user = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject();
        UserSession.initializeTrialUser(user.get("auth_token").getAsString(), user.get("id").getAsInt(), user.get("trial_token").getAsString());
        wallet = new Account("財布", 10000, true);
        bank = new Account("銀行", 50000, true);
        food = new Category("食費", true, true, "a", 1, Color.RED);
        salary = new Category("給与", false, true, "b", 1, Color.BLUE);
        // As synced rows, with the guids the server knows them by.
        int guid = 1;
        for (BaseModel row : new BaseModel[]{wallet, bank, food, salary}) {
            row.setGuId(guid++);
            row.save();
        }
    }

    @After
    public void stopServer() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (HTTP and background tasks run meanwhile). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
