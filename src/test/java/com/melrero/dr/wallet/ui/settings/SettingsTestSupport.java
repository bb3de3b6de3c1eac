/*
 * Shared helpers for the settings tests. startWithTrialUser resets the app, starts the stub server
 * and logs in a trial user through the real API client. row and tap find and click settings rows
 * by type, and the dialog helpers reach the latest dialog and idle the main looper after each
 * click. settle lets background work and server replies finish. standInRecord reads the server's
 * per-user state by reflection.
 */
package com.melrero.dr.wallet.ui.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.PreferenceAdapter;
import app.receipt.PreferenceItem.PreferenceType;

import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the settings tests: the stand-in with a trial user, waiting, dialogs. */
final class SettingsTestSupport {

    /** Starts the stand-in, the application and a trial user of the stand-in. */
    static void startWithTrialUser() throws Exception {
        TestApp.reset();
        StartApp.startServer();
        RuntimeEnvironment.getApplication();
        // A blocking call to the running server; its token, id and trial token set up the current
        // session.
        AuthToken token = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(token.auth_token, token.id, token.trial_token);
    }

    /** Lets background tasks and server calls finish and their results reach the main thread. */
    /** The settings list's row of that type. */
    static RecyclerView.ViewHolder row(RecyclerView list, PreferenceType type) {
        // Searches the adapter's preference list for the first row of that type and returns the
        // view holder at the same position; the holder is null when that row is not laid out, and
        // an AssertionError names the type when no row has it.
        PreferenceAdapter adapter = (PreferenceAdapter) list.getAdapter();
        for (int i = 0; i < adapter.preferences.size(); i++) {
            if (adapter.preferences.get(i).getPreferenceType() == type) {
                return list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError(type);
    }

    /** Taps the row and returns the activity it started, if any. */
    static Intent tap(android.app.Activity activity, RecyclerView list, PreferenceType type) {
        // The click handler runs synchronously; the next queued started intent is returned, or
        // null if the queue is empty, so earlier unread intents would be returned first.
        row(list, type).itemView.performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Twenty rounds of a 50 ms real sleep followed by idling the main looper, about one second in
     * all: the sleep lets other threads progress and the idle delivers the results they posted.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static AlertDialog latestDialog() {
        // Throws ClassCastException if the latest dialog is not an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item `position` of the latest list dialog. */
    static void chooseItem(int position) {
        AlertDialog dialog = latestDialog();
        // Clicks without a row view, passing the position as the item id; the looper is then idled
        // so the dialog's handler has run before returning.
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view showing `text` under `root`, or null. */
    static View findText(View root, String text) {
        // contentEquals compares the whole text, styled CharSequences included; the search is
        // depth-first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the stand-in keeps for user `id` under `field` (package-private State). */
    static Object standInRecord(int id, String field) throws Exception {
        // Loaded by name because State is package-private; its static users map is keyed by user
        // id, and the named field is read from that user's entry.
        Class<?> state = Class.forName("stub.server.State");
        Map<Integer, ?> users = ReflectionHelpers.getStaticField(state, "users");
        return ReflectionHelpers.getField(users.get(id), field);
    }

    static int userId() {
        // The session's guid is the same id the server keys its users by.
        return UserSession.getCurrent().getGuid();
    }
}
