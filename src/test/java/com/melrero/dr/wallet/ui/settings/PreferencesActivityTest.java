/*
 * Tests the advanced settings screen against the stub server: a toggle row flips its setting, the
 * start-month row opens a list dialog whose choice is saved and shown in the row, and two rows
 * start their own activities. The 2000dp-tall screen qualifier keeps every row laid out, since
 * SettingsTestSupport.row looks up row views by adapter position and a row that is not laid out
 * has no view holder. row and tap only forward to SettingsTestSupport with this activity and list,
 * so they work only after the test has assigned both.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.ui.activity.PreferencesActivity;
import com.melrero.dr.wallet.ui.activity.ShortcutActivity;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.account.ui.PreferenceAdapter;
import app.receipt.PreferenceItem.PreferenceType;
import stub.server.StubServer;

/** Advanced settings: rows change their settings or open their screens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")
public class PreferencesActivityTest {
    /**
     * Assigned inside the test, not in a setup method; the helpers below read these fields.
     */
    private PreferencesActivity activity;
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

    @Test
    public void rowsChangeTheirSettingsAndOpenTheirScreens() throws Exception {
        SettingsTestSupport.startWithTrialUser();
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        SettingsTestSupport.settle();
        list = activity.findViewById(R.id.recycler_view);

        // The setting is compared with its value before the tap, so the test does not depend on
        // the default.
        boolean staggered = PrefStore.preferStaggered.get();
        tap(PreferenceType.VIEW_CARD_IN_TWO_ROWS);
        assertEquals(!staggered, PrefStore.preferStaggered.get());

        tap(PreferenceType.AGGREGATE_START_MONTH);
        // List positions start at 0 and months at 1, so position 3 stores month 4.
        SettingsTestSupport.chooseItem(3);
        assertEquals(4, (int) PrefStore.startMonth.get());
        // The row text is checked at once, so the row is expected to rebind after the choice.
        assertEquals("4" + activity.getString(R.string.alert_month),
                ((TextView) row(PreferenceType.AGGREGATE_START_MONTH).itemView.findViewById(R.id.text)).getText().toString());

        // Each tap returns the intent its row started, so these rows must start an activity and
        // not only change a setting.
        assertEquals(ShortcutActivity.class.getName(), tap(PreferenceType.ADD_SHORTCUT_TO_HOME_SCREEN).getComponent().getClassName());
        assertEquals(OssLicensesMenuActivity.class.getName(), tap(PreferenceType.OPEN_SOURCE_LICENSE).getComponent().getClassName());
    }
}
