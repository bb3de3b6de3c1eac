/*
 * Tests the settings tab of MainActivity against the stub server. openSettingsTab launches the
 * main screen on tab 4 and drains every activity that launch started, returning the one marked as
 * a passcode lock, and finds the tab's list for row and tap. One test sets a passcode from its
 * row, checks that the next launch is locked until the right code is entered, then clears it; the
 * other taps each row and checks the screen it opens or the setting it changes. The tall screen
 * qualifier keeps all rows laid out, so row lookups by adapter position find a view holder.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.BudgetSettingActivity;
import com.melrero.dr.wallet.ui.activity.CategoryManageActivity;
import com.melrero.dr.wallet.ui.activity.ExportCsvActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.PassCodeActivity;
import com.melrero.dr.wallet.ui.activity.PreferencesActivity;
import com.melrero.dr.wallet.ui.fragment.PreferencesOverviewFragment;
import com.melrero.dr.wallet.util.PrefStore;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import app.account.ui.PreferenceAdapter;
import app.db.DatabaseHelper;
import app.receipt.PreferenceItem.PreferenceType;
import stub.server.StubServer;

/** The settings tab (tab 4 of the main screen): each row opens its screen or changes its setting. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class SettingsTabTest {
    /**
     * Replaced on every openSettingsTab call; row and tap always use the latest launch.
     */
    private MainActivity activity;
    private RecyclerView list;

    @After
    public void stopServer() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    private RecyclerView.ViewHolder row(PreferenceType type) {
        return SettingsTestSupport.row(list, type);
    }

    private Intent tap(PreferenceType type) {
        return SettingsTestSupport.tap(activity, list, type);
    }

    /** Launches the main screen on the settings tab; returns the passcode lock the launch opened, or null. */
    private Intent openSettingsTab() throws Exception {
        // The default_index extra of 4 opens the main screen on its settings tab.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("default_index", 4)).setup().get();
        Intent lock = null;
        // Draining the whole queue keeps the last intent flagged with "lock", and also leaves the
        // queue empty, so a later tap returns only the intent it started.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getBooleanExtra("lock", false)) {
                lock = next;
            }
        }
        SettingsTestSupport.settle();
        // If no PreferencesOverviewFragment is found, list keeps its earlier value.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferencesOverviewFragment) {
                list = ((PreferencesOverviewFragment) f).getBinding().recyclerView;
            }
        }
        return lock;
    }

    private PassCodeActivity passCodeRow() {
        // The row's intent decides the mode: it opens registration while no code is stored, and
        // the single entry near the end of the first test shows it opens clearing once a code
        // exists.
        return Robolectric.buildActivity(PassCodeActivity.class, tap(PreferenceType.LOCK_PASS_CODE)).setup().get();
    }

    @Test
    public void aPasscodeFromItsRowLocksEachLaunchUntilItIsCleared() throws Exception {
        SettingsTestSupport.startWithTrialUser();
        // No code stored yet, so the launch opens no lock.
        assertNull(openSettingsTab());
        PassCodeActivity register = passCodeRow();
        // The same code twice completes registration.
        PassCodeActivityTest.enter(register, "4321");
        PassCodeActivityTest.enter(register, "4321");

        // The next launch must return a lock intent; the lock screen is built from it.
        PassCodeActivity locked = Robolectric.buildActivity(PassCodeActivity.class, openSettingsTab()).setup().get();
        PassCodeActivityTest.enter(locked, "0000");
        assertEquals("パスコードが違います", ShadowToast.getTextOfLatestToast());
        // Back must not close the lock screen, so the app cannot be reached without the code.
        locked.onBackPressed();
        assertFalse(locked.isFinishing());
        PassCodeActivityTest.enter(locked, "4321");
        assertTrue(locked.isFinishing());

        // With a code stored the row opens the clear mode, where one correct entry removes it, so
        // the next launch is not locked.
        PassCodeActivityTest.enter(passCodeRow(), "4321");
        assertNull(openSettingsTab());
    }

    @Test
    public void eachRowOpensItsScreenOrChangesItsSetting() throws Exception {
        SettingsTestSupport.startWithTrialUser();
        openSettingsTab();

        assertEquals(CategoryManageActivity.class.getName(), tap(PreferenceType.MANAGE_CATEGORY).getComponent().getClassName());
        assertEquals(BudgetSettingActivity.class.getName(), tap(PreferenceType.BUDGET_SETTING).getComponent().getClassName());
        assertEquals(ExportCsvActivity.class.getName(), tap(PreferenceType.EXPORT).getComponent().getClassName());
        assertEquals(PreferencesActivity.class.getName(), tap(PreferenceType.ADVANCED_SETTING).getComponent().getClassName());
        Intent passCode = tap(PreferenceType.LOCK_PASS_CODE);
        assertEquals(PassCodeActivity.class.getName(), passCode.getComponent().getClassName());
        assertTrue(passCode.getBooleanExtra("register", false));

        // Flipped relative to the value before the tap; the row's checkbox must follow the new
        // value.
        boolean cutoff = PrefStore.calApplyCutoff.get();
        tap(PreferenceType.CALENDAR_APPLY_CUTOFF);
        assertEquals(!cutoff, PrefStore.calApplyCutoff.get());
        assertEquals(!cutoff, ((CheckBox) row(PreferenceType.CALENDAR_APPLY_CUTOFF).itemView.findViewById(R.id.check)).isChecked());

        Date before = new Date();
        // The short sleep makes any database update time strictly later than before, even with a
        // coarse clock.
        Thread.sleep(5);
        tap(PreferenceType.START_DATE);
        // Position 30 of the start-day list is expected to be the month-end entry, stored as -1.
        SettingsTestSupport.chooseItem(30);
        assertEquals(-1, (int) PrefStore.cutoffDay.get());
        // Rows loaded with the old start day (the calendar's) load again.
        assertTrue(DatabaseHelper.isUpdatedAfter(before));
        assertEquals("月末", ((TextView) row(PreferenceType.START_DATE).itemView.findViewById(R.id.text)).getText().toString());

        tap(PreferenceType.SHIFT_START_DATE);
        // Position 1 of the shift list is stored as 1.
        SettingsTestSupport.chooseItem(1);
        assertEquals(1, (int) PrefStore.shiftCutoffV2.get());
    }
}
