/*
 * Checks what the application's onCreate, which Robolectric runs before the test, leaves behind:
 * the static app context is this application, holidays are loaded, and the database helper opens a
 * writable database.
 */
package com.melrero.dr.wallet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import app.db.DatabaseHelper;
import com.melrero.dr.wallet.util.CalendarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrWalletApplicationTest {

    @Test
    public void onCreateSetsUpContextHolidaysAndDatabase() {
        assertSame(RuntimeEnvironment.getApplication(), DrWalletApplication.getAppContext());
        assertFalse(CalendarUtils.holidays.isEmpty());
        assertNotNull(DatabaseHelper.getInstance().getWritableDatabase());
    }
}
