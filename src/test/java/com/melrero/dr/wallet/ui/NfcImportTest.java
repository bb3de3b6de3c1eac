/*
 * NFC card import for a new user whose first sync has run against the test server. The first test
 * goes from the home FAB menu to NfcActivity, delivers a tag through newIntent, names a new
 * account for the card and saves. It then checks the fare's category, the card account's balance
 * and that the fare appears in the home list. The second test calls
 * TransactionImporter.saveEntries directly with a usage that fails validation and checks that the
 * whole batch is rejected.
 */
package com.melrero.dr.wallet.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.db.EntityRepository;
import app.receipt.NfcUsage;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.NfcActivity;
import com.melrero.dr.wallet.ui.fragment.NfcFragment;
import com.melrero.dr.wallet.util.TransactionImporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.Date;

import stub.server.StubServer;

import static com.melrero.dr.wallet.api.BackendTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** NFC card import from the home screen, for a new user with what the first sync brought. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NfcImportTest {

    @Before
    public void startAsANewUser() throws Exception {
        // Order matters: the test state is reset and the server started before getApplication
        // creates the lazily loaded application, and only then is the new user set up.
        TestApp.reset();
        StartApp.startServer();
        RuntimeEnvironment.getApplication();
        BackendTest.startAsANewUser();
    }

    @After
    public void stopServer() throws Exception {
        // Waits for the backend's background work to finish before the server stops.
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for the home list
    public void theCardsEntriesAreSavedAndShowInTheHomeList() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.fab_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_nfc, 0);
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        // Pauses home as it would be when the NFC screen covers it. It is resumed only at the end.
        home.pause();
        // The card-reader stand-in's card is held to the open screen.
        ActivityController<NfcActivity> nfc = Robolectric.buildActivity(NfcActivity.class, open).setup();
        // The tag arrives as for an activity already in the foreground: pause, newIntent carrying
        // EXTRA_TAG, then resume.
        nfc.pause().newIntent(new Intent(open).putExtra(NfcAdapter.EXTRA_TAG, new Bundle())).resume();
        NfcFragment reader = (NfcFragment) nfc.get().getSupportFragmentManager().getFragments().get(0);
        // entries is set once the card has been read, and the next step answers the account dialog
        // this read brings up.
        await(() -> reader.entries != null);
        // The card is new: it gets an account of its own.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_new).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dti_text)).setText("Suica");
        // Confirming the name creates the card's account. The idle lets the screen take it up
        // before the save.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        nfc.get().findViewById(R.id.save_button).performClick();
        await(nfc.get()::isFinishing);

        Transaction fare = EntityRepository.forClass(Transaction.class)
                .findAllByInt("category_id", Category.findByName("交通・通信", true).getId()).get(0);
        assertEquals("電車", fare.getName());
        // The card's balance: its charge came from the first account.
        assertEquals(1810, Account.getCurrentBalance(fare.getAccountId()));
        home.resume();
        // Resuming home reloads its list, which then shows the fare's name.
        await(() -> AccountsTest.texts(home.get().findViewById(R.id.recyclerView)).contains("電車"));
    }

    @Test
    public void anImportWithAFailingUsageSavesNothing() {
        Account card = new Account("Suica", 0, true);
        card.create();
        NfcUsage fare = new NfcUsage(1, 0, "電車", "", 200, new Date(), 1);
        // A charge taken from the card's own account fails its validation
        NfcUsage charge = new NfcUsage(1, 3, "チャージ", "", 1000, new Date(), 2);
        charge.account = card;
        // saveEntries returns the string resource of the validation error instead of saving.
        assertEquals(R.string.validation_account_transfer_from_account_and_to_account_is_same_account,
                (int) TransactionImporter.saveEntries(1, 800, Arrays.asList(fare, charge), card));
        // Not even the valid fare was written, so a failing usage rejects the whole batch.
        assertEquals(0, EntityRepository.forClass(Transaction.class).findAllByInt("account_id", card.getId()).size());
    }
}
