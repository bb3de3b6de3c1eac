package com.melrero.dr.wallet.api;

import app.db.DatabaseHelper;
import app.db.EntityRepository;
import app.login.LoginFlow;

import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.db.model.Word;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest extends BackendTest {
    private AuthToken user;

    @Before
    public void signIn() {
        user = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(user.auth_token, user.id, user.trial_token);
    }

    private static SyncManager.SyncStatus sync() throws Exception {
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
        SyncManager.listenForConnectivity();
        await(() -> DatabaseHelper.getInstance().getDao(Word.class).queryForEq("word", "食費").size() == 1
                && Category.findByName("食費", true).getSuperCategoryId() != null);
        assertEquals("ショクヒ", DatabaseHelper.getInstance().getDao(Word.class).queryForEq("word", "食費").get(0).getYomi());
        assertEquals(Integer.valueOf(1), Category.findByName("食費", true).getSuperCategoryId());
    }

    @Test
    public void aBadTokenIsAnAuthenticationError() throws Exception {
        UserSession.initializeTrialUser("not-a-token", user.id, user.trial_token);
        assertEquals(SyncManager.SyncStatus.AUTHENTICATE_ERROR, sync());
    }
}
