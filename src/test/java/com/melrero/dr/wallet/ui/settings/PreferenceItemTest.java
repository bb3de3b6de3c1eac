/*
 * Checks that buildAccountPreferences turns the stored cutoff settings into row values. A
 * cutoffDay of 24 is shown as the following day, "25日", and -1 as month end, while shiftCutoffV2 2
 * shows the move-after-holiday label. valueOf returns the value of the first row of a type and
 * fails with the type as the message when there is no such row.
 */
package com.melrero.dr.wallet.ui.settings;

import static org.junit.Assert.assertEquals;

import com.melrero.dr.wallet.util.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.receipt.PreferenceItem;

@RunWith(RobolectricTestRunner.class)
public class PreferenceItemTest {

    private static String valueOf(List<PreferenceItem> items, PreferenceItem.PreferenceType type) {
        for (PreferenceItem item : items) {
            if (item.getPreferenceType() == type) {
                return item.getValue();
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void monthStartAndCutoffRowsShowTheStoredSettings() {
        // A stored cutoff of 24 shows as a start day of 25, one day after the cutoff.
        PrefStore.cutoffDay.put(24);
        PrefStore.shiftCutoffV2.put(2);
        List<PreferenceItem> items = PreferenceItem.FACTORY.buildAccountPreferences(RuntimeEnvironment.getApplication());
        assertEquals("25日", valueOf(items, PreferenceItem.PreferenceType.START_DATE));
        assertEquals("休日後に移動", valueOf(items, PreferenceItem.PreferenceType.SHIFT_START_DATE));

        // The list is built again after the change, since the row values come from PrefStore when
        // the list is built; -1 is expected to show as month end.
        PrefStore.cutoffDay.put(-1);
        items = PreferenceItem.FACTORY.buildAccountPreferences(RuntimeEnvironment.getApplication());
        assertEquals("月末", valueOf(items, PreferenceItem.PreferenceType.START_DATE));
    }

}
