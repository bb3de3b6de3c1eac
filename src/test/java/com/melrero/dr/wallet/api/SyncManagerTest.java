/*
 * Tests SyncManager's two-way sync as one trial user seen from several installs. signIn makes the
 * user, newInstall wipes local data and signs the same user in again, and sync runs one sync and
 * returns its status. Rows and preferences saved before a sync must appear on the next install,
 * and deletions must carry over. The connectivity listener's automatic sync must fill in readings
 * and super categories, a monthly schedule must become its due receipts exactly once, and a bad
 * token must give an authentication error.
 */
package com.melrero.dr.wallet.api;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.db.DatabaseHelper;
import app.db.EntityRepository;
import app.login.LoginFlow;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.db.model.Word;
import com.melrero.dr.wallet.entry.MoreEntryJobsTest;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.ScheduleActivity;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest extends BackendTest {
    /**
     * Kept so newInstall can sign the same user in after the local data is wiped.
     */
    private AuthToken user;

    @Before
    public void signIn() {
        user = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(user.auth_token, user.id, user.trial_token);
    }

    public static SyncManager.SyncStatus sync() throws Exception {
        // A one-element array, because the anonymous callback can only write through an
        // effectively final reference.
        final SyncManager.SyncStatus[] result = new SyncManager.SyncStatus[1];
        SyncManager.startSync(new SyncManager.SyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(SyncManager.SyncStatus status) {
                result[0] = status;
            }
        });
        // The sync counts as done once onResult has delivered a status; onStart is ignored.
        await(() -> result[0] != null);
        return result[0];
    }

    /** The same user on a second, empty install. */
    private void newInstall() {
        LoginFlow.INSTANCE.clearLocalData();
        UserSession.initializeTrialUser(user.auth_token, user.id, user.trial_token);
    }

    private static List<String> accountNames() {
        List<String> names = new ArrayList<>();
        for (Account a : EntityRepository.forClass(Account.class).findAll()) names.add(a.getName());
        return names;
    }

    @Test
    public void rowsMadeOnOneInstallReachASecondInstall() throws Exception {
        new Account("財布", 1000, true).save();
        new Category("ペット", true, true, "a", 1, 0xff0000).save();
        assertEquals(SyncManager.SyncStatus.SUCCESS, sync());
        // Set after the first sync, so the second sync carries the preference change on its own.
        PrefStore.cutoffDay.put(24);
        assertEquals(SyncManager.SyncStatus.SUCCESS, sync());

        newInstall();
        assertEquals(SyncManager.SyncStatus.SUCCESS, sync());
        // After the accounts the stand-in gives a new user.
        assertEquals(List.of("現金", "カード", "その他", "銀行", "財布"), accountNames());
        assertEquals(24, (int) PrefStore.cutoffDay.get());
        assertNotNull(Category.findByName("ペット", true));
        assertNotNull(UserSession.getCurrent().getLastServerUpdated());
    }

    @Test
    public void aDeletionPropagates() throws Exception {
        new Account("財布", 1000, true).save();
        // Three installs of one user. The first adds 財布 and syncs, and the second pulls it,
        // deletes 銀行 with softDelete and syncs. The third, a fresh install, must then see the list
        // without 銀行.
        sync();
        newInstall();
        sync();
        for (Account a : EntityRepository.forClass(Account.class).findAll()) {
            if (a.getName().equals("銀行")) a.softDelete();
        }
        assertEquals(SyncManager.SyncStatus.SUCCESS, sync());

        newInstall();
        sync();
        assertEquals(List.of("現金", "カード", "その他", "財布"), accountNames());
    }

    @Test
    public void theAutoSyncAfterThePremiumCheckAddsReadingsAndSuperCategories() throws Exception {
        // Only the connectivity listener is started; the test then waits for the sync it sets off,
        // with no explicit sync call.
        SyncManager.listenForConnectivity();
        await(() -> DatabaseHelper.getInstance().getDao(Word.class).queryForEq("word", "食費").size() == 1
                && Category.findByName("食費", true).getSuperCategoryId() != null);
        assertEquals("ショクヒ", DatabaseHelper.getInstance().getDao(Word.class).queryForEq("word", "食費").get(0).getYomi());
        assertEquals(Integer.valueOf(1), Category.findByName("食費", true).getSuperCategoryId());
    }

    @Test
    public void aMonthlyScheduleStartedTwoMonthsBackBringsThreeEntriesOnce() throws Exception {
        // The first sync brings the accounts and categories of a new user.
        sync();
        Category food = Category.findByName("食費", true);
        ScheduleActivity schedules = MoreEntryJobsTest.open(ScheduleActivity.class, new Intent());
        // The adapter's receipts becoming an ArrayList marks the schedule list as loaded.
        await(() -> schedules.adapter.receipts instanceof ArrayList);
        schedules.findViewById(R.id.btnAdd).performClick();
        // The add button opens the schedule form as the latest dialog, and its start date field
        // then opens a DatePickerDialog on top of it.
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.editStartDate).performClick();
        // Two months back from today. Calendar.add keeps the day but clamps it to the shorter
        // month, so the 31st becomes the last day of a 30-day month.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, the same as Calendar.MONTH, so the values pass
        // through unchanged.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the chosen date reach the form before Start is clicked.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.btnStart).performClick();
        // Start launches InputActivity; its intent is taken from the schedule screen's started
        // activities and opened by the helper.
        InputActivity input = MoreEntryJobsTest.open(InputActivity.class, shadowOf(schedules).getNextStartedActivity());
        input.editor.setCategory(food);
        input.editor.setShopName("家賃");
        MoreEntryJobsTest.typeAndSave(input, "80000");
        // The input screen finishes once the entry is saved.
        await(input::isFinishing);

        assertEquals(SyncManager.SyncStatus.SUCCESS, sync());
        List<Receipt> receipts = EntityRepository.forClass(Receipt.class).findAll();
        // Three receipts are due: two months ago, last month and this month, each holding the
        // 80000 entry for 家賃 under 食費.
        assertEquals(3, receipts.size());
        Transaction item = receipts.get(0).getTransactions().get(0);
        assertEquals(80000, item.getAmount());
        assertEquals("家賃", item.getShop().getName());
        assertEquals(food.getId(), item.getCategoryId());
        // A second sync must not add the occurrences again.
        sync();
        assertEquals(3, EntityRepository.forClass(Receipt.class).findAll().size());
    }

    @Test
    public void aBadTokenIsAnAuthenticationError() throws Exception {
        // Same user id and trial token, but with an auth token the server does not know.
        UserSession.initializeTrialUser("not-a-token", user.id, user.trial_token);
        assertEquals(SyncManager.SyncStatus.AUTHENTICATE_ERROR, sync());
    }
}
