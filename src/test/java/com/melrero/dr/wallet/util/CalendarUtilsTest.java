/*
 * With cutoff day 19, checks where period January 2024 starts under two weekend-shift settings,
 * and which period a date belongs to.
 */
package com.melrero.dr.wallet.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    @Test
    public void periodStartsAfterCutoffDayAndMovesOffTheWeekend() {
        PrefStore.cutoffDay.put(19);
        // The period month January 2024 starts on Saturday the 20th.
        PrefStore.shiftCutoffV2.put(1);
        // Shift 1 moves the Saturday start back to Friday the 19th, so the 19th opens period
        // 2024/0 (months count from 0) and the 18th stays in 2023/11.
        assertEquals(19, CalendarUtils.periodStart(2024, 0).get(Calendar.DAY_OF_MONTH));
        assertArrayEquals(new int[]{2024, 0}, CalendarUtils.periodYearAndMonth(CalendarUtils.createDate(2024, 0, 19)));
        assertArrayEquals(new int[]{2023, 11}, CalendarUtils.periodYearAndMonth(CalendarUtils.createDate(2024, 0, 18)));
        PrefStore.shiftCutoffV2.put(2);
        // Shift 2 moves the start forward to Monday the 22nd instead, so the 21st still belongs to
        // December.
        assertEquals(22, CalendarUtils.periodStart(2024, 0).get(Calendar.DAY_OF_MONTH));
        assertArrayEquals(new int[]{2023, 11}, CalendarUtils.periodYearAndMonth(CalendarUtils.createDate(2024, 0, 21)));
    }
}
