/*
 * Checks the period rules without any screen. It tests which month a date falls in under the
 * cutoff-day preference, how the weekend shift moves a period's start, and that each span's
 * current row contains today. It then checks that per-category sums leave out entries excluded
 * from the summary while the total rows follow.
 */
package com.melrero.dr.wallet.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.receipt.CategoryBalance;

@RunWith(RobolectricTestRunner.class)
public class AnalysisRulesTest {

    @Test
    public void periodStartsAfterTheCutoffDayAndMovesOffWeekends() {
        // A cutoff of 24 ends each period on the 24th, so the next period starts on the 25th.
        PrefStore.cutoffDay.put(24);
        // With shift 0, the start date is not moved off a weekend.
        PrefStore.shiftCutoffV2.put(0);
        // The month that starts on the 25th holds the 25th, not the 24th.
        assertArrayEquals(new int[]{2026, Calendar.FEBRUARY}, CalendarUtils.periodYearAndMonth(CalendarUtils.createDate(2026, Calendar.MARCH, 24)));
        assertArrayEquals(new int[]{2026, Calendar.MARCH}, CalendarUtils.periodYearAndMonth(CalendarUtils.createDate(2026, Calendar.MARCH, 25)));
        // 2026-04-25 is a Saturday: shift 1 moves the start back to Friday the 24th.
        PrefStore.shiftCutoffV2.put(1);
        assertEquals(24, CalendarUtils.periodStart(2026, Calendar.APRIL).get(Calendar.DATE));
        // The table's current row (its index counted from 2013) holds today for every span, and its label names its months
        for (int type : new int[]{DateRange.MONTHLY, DateRange.QUARTERLY, DateRange.HALF_YEARLY}) {
            assertTrue(DateRange.ofTypeForward(DateRange.currentIndex(type), type).contains(Calendar.getInstance()));
            assertTrue(CalendarUtils.formatRange(DateRange.ofTypeForward(DateRange.currentIndex(type), type), type).endsWith("月"));
        }
    }

    @Test
    public void sumsPerCategoryLeaveExcludedEntriesOut() throws Exception {
        AnalysisData data = new AnalysisData();
        Category salary = new Category("給与", false, true, "b", 1, 0xff339966);
        salary.create();
        Receipt payday = new Receipt(false, data.day.getTime(), 4, new Date(), null, null);
        payday.create();
        new Transaction(5000, "給与", payday.getId(), null, salary.getId(), data.wallet.getId()).create();
        // Excluding the 1200 lunch leaves only the 300 tea in the food sum.
        data.lunch.setExcludedFromSummary(true);
        data.lunch.save();

        // The monthly range is found by turning the test day into its row index and then back into
        // a range.
        HashMap<Integer, Integer> sums = CategoryBalance.sumByCategory(DateRange.ofType(DateRange.indexOf(data.day, DateRange.MONTHLY), DateRange.MONTHLY));
        assertEquals(300, (int) sums.get(data.food.getId()));
        assertEquals(5000, (int) sums.get(salary.getId()));
        // The expense total is 300 alone: the salary's 5000 does not count toward it, and the
        // excluded lunch is left out.
        assertEquals(300, (int) sums.get(Category.EXPENSE_TOTAL_ID));
        // The overall row is income less expense: 5000 - 300 = 4700.
        assertEquals(4700, (int) sums.get(Category.OVERALL_ID));
    }
}
