/*
 * Each test first starts the stub server, resets the app and forces the application into being. It
 * then signs up and syncs through BackendTest before the shared account and categories are looked
 * up by name. Teardown waits for the backend to go idle before stopping the server, so no request
 * is cut off mid-test. await is the polling helper the subclasses use for results that arrive from
 * HTTP or background work.
 */
package com.melrero.dr.wallet.entry;

import static org.junit.Assert.assertTrue;

import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stub.server.StubServer;

/**
 * The app on the backend stand-in as a new user after the first sync, with the first account and
 * an expense and an income category of those the stand-in gives a new user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class EntryTestBase {
    public Account wallet;
    public Category food, salary;

    @Before
    public void setUpApp() throws Exception {
        StartApp.startServer();
        TestApp.reset();
        // LazyApplication defers creating the application until first use, so touching it here
        // makes sure it exists before the sign-up runs.
        RuntimeEnvironment.getApplication();
        BackendTest.startAsANewUser();
        wallet = Account.getFirstSynced();
        // The boolean picks expense (true) or income (false), so the two lookups find one category
        // of each kind.
        food = Category.findByName("食費", true);
        salary = Category.findByName("給与", false);
    }

    @After
    public void stopServer() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (HTTP and background tasks run meanwhile). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times with a 10 ms sleep, about five seconds plus looper work. The
        // final assertion makes a timeout fail the test instead of passing silently.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
