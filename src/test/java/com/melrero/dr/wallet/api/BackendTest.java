/*
 * Base for tests that talk to the app's API. The class-level hooks run one StubServer for all
 * tests of a subclass, and the per-test hooks reset static state before each test and wait for
 * quiet after it. await is the shared polling loop for every wait here and in subclasses; it pumps
 * the main looper so posted results are delivered.
 */
package com.melrero.dr.wallet.api;

import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.UserSession;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;

/** Runs the backend stand-in on 127.0.0.1 and points the app's API base URL at it. */
public abstract class BackendTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // start(0) returns the port the server listens on, which goes into the API base URL.
        System.setProperty("drwallet.api.url", "http://127.0.0.1:" + StubServer.start(0) + "/api/v1");
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Each test builds a new app and database helper, as a new process would. */
    @Before
    public void startAsANewProcess() throws Exception {
        TestApp.reset();
    }

    /** A test ends only when what it started has ended, so no answer reaches the next test. */
    @After
    public void awaitRequests() throws Exception {
        awaitIdle();
    }

    /** Runs the main looper until no request's progress dialog is up, no sync and no background task runs. */
    public static void awaitIdle() throws Exception {
        // AsyncTask.THREAD_POOL_EXECUTOR is cast to ThreadPoolExecutor for getActiveCount, which
        // counts threads running a task at that moment.
        await(() -> !SyncManager.syncInProgress && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * A fresh install's start as a new user: the trial login (the stand-in gives each new user its
     * accounts and categories), then the first sync, which brings them.
     */
    public static void startAsANewUser() throws Exception {
        // trialLogin runs synchronously on the test thread and returns the new user's tokens and
        // id.
        AuthToken user = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(user.auth_token, user.id, user.trial_token);
        SyncManager.startSync(null);
        // startSync gets no callback, so completion is judged by a recorded last server update and
        // the sync flag being down.
        await(() -> UserSession.getCurrent().getLastServerUpdated() != null && !SyncManager.syncInProgress);
    }

    /** Runs the main looper until the condition holds (background tasks and HTTP run meanwhile). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s plus the
        // looper's work. The loop stops as soon as the condition holds.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The condition is checked once more, so a timeout fails the test instead of letting it go
        // on.
        assertTrue(condition.call());
    }
}
