/*
 * Checks the CSV export screen against the stub server in two rounds. A malformed e-mail address
 * sends nothing and leaves the activity open. A valid address, with the type and encoding spinners
 * moved to their second entries, sends exactly one export request and finishes the activity. The
 * server's export list is fetched once before any click and checked after each round, so it is
 * expected to be the live list the server appends to.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.ExportCsvActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExportCsvActivityTest {

    @After
    public void stopServer() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
    }

    @Test
    public void theRequestReachesTheStandInAndABadAddressIsRefused() throws Exception {
        SettingsTestSupport.startWithTrialUser();
        ExportCsvActivity activity = Robolectric.buildActivity(ExportCsvActivity.class).setup().get();
        // Fetched before sending, so the later size checks rely on this being the same list object
        // the server adds to.
        List<JsonObject> exports = (List<JsonObject>) SettingsTestSupport.standInRecord(SettingsTestSupport.userId(), "exports");

        ((EditText) activity.findViewById(R.id.export_email)).setText("not-an-address");
        activity.findViewById(R.id.export_send).performClick();
        SettingsTestSupport.settle();
        // The invalid address must be stopped before any request is made, and the screen must stay
        // open so it can be corrected.
        assertTrue(exports.isEmpty());
        assertFalse(activity.isFinishing());

        // Position 1 of each spinner is expected to send "transaction_csv" as the type and "cp932"
        // as the encoding, as asserted below.
        activity.typeSpinner.setSelection(1);
        activity.encodingSpinner.setSelection(1);
        ((EditText) activity.findViewById(R.id.export_email)).setText("user@mail.example");
        activity.findViewById(R.id.export_send).performClick();
        SettingsTestSupport.settle();
        assertEquals(1, exports.size());
        assertEquals("user@mail.example", exports.get(0).get("email").getAsString());
        assertEquals("transaction_csv", exports.get(0).get("type").getAsString());
        assertEquals("cp932", exports.get(0).get("encode").getAsString());
        assertTrue(activity.isFinishing());
    }
}
