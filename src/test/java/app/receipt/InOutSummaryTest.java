/*
 * Checks that InOutSummary.summarize totals a date range's transactions into expense and income by
 * their category's side. It counts both ends of the range and leaves out earlier days.
 */
package app.receipt;

import static org.junit.Assert.assertEquals;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InOutSummaryTest {

    @Test
    public void summarizeSplitsTheRangesTransactionsByCategorySide() {
        Category food = new Category("食費", true, true, "a", 0, 0);
        Category salary = new Category("給料", false, true, "b", 1, 0);
        Account wallet = new Account("財布", 0, true);
        food.save();
        salary.save();
        wallet.save();
        DateRange range = CalendarUtils.createDefaultRange();
        Calendar before = (Calendar) range.start.clone();
        before.add(Calendar.DATE, -1);
        // Expense is 1200 on the first day plus 800 on the last, giving 2000. The 5000 one day
        // before the start stays out, and the 250000 under the income category makes up the
        // income.
        add(1200, food, wallet, range.start.getTime());
        add(800, food, wallet, range.end.getTime());
        add(250000, salary, wallet, range.start.getTime());
        add(5000, food, wallet, before.getTime());

        InOutSummary summary = InOutSummary.summarize(range);
        assertEquals(2000, summary.expense);
        assertEquals(250000, summary.income);
    }

    private static void add(int amount, Category category, Account account, Date at) {
        // The receipt is saved first, so it has an id for the transaction to point at.
        Receipt receipt = new Receipt(false, at, 4, new Date(), null, null);
        receipt.save();
        new Transaction(amount, "x", receipt.getId(), null, category.getId(), account.getId()).save();
    }
}
