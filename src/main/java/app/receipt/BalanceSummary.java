/*
 * Computes and caches three headline figures: the cash-side balance, the credit owed and the money
 * set aside for active goals. load returns the cached current value if there is one. Otherwise it
 * walks all accounts, adds the net outflow still expected before period end to the credit figure,
 * and stores the result in current. A registered clearer resets current to null so the next load
 * recomputes.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.DateRange;

public class BalanceSummary {
    public Integer balance;
    public Integer creditBalance;
    public Integer goalBalance;

    public BalanceSummary(Integer b, Integer cr, Integer go) {
        balance = b;
        creditBalance = cr;
        goalBalance = go;
    }

    public static BalanceSummary current;

    public static BalanceSummary getCurrent() {
        return current;
    }

    public static void setCurrent(BalanceSummary bs) {
        current = bs;
    }

    static {
        ClearableRegistry.register(new ClearableRegistry.Clearable() {
            @Override
            public void clear() {
                if (BalanceSummary.getCurrent() != null)
                    BalanceSummary.setCurrent(null);
            }
        });
    }

    public static BalanceSummary load() {
        if (current != null) return current;

        Integer b = 0;
        Integer cr = 0;
        Integer go = 0;
        // Accounts excluded from the total are skipped. Goal accounts count only while their
        // goal's status id is 0, and they never reach the other two figures. Credit card balances
        // are subtracted, so a card balance of -3000 adds 3000 to creditBalance.
        for (Account acc : Account.findAllSorted(true, true)) {
            if (acc.isExcludedFromTotal()) continue;
            if (acc.isGoalAccount()) {
                if (acc.getGoal().getStatusId() == 0) {
                    go += acc.getCurrentBalance();
                }
                continue;
            }
            if (acc.isCreditCard()) {
                cr -= acc.getCurrentBalance();
            } else {
                b += acc.getCurrentBalance();
            }
        }

        DateRange range = new DateRange(CalendarUtils.daysFromToday(1),
                CalendarUtils.periodEnd(CalendarUtils.currentPeriodStart()));
        InOutSummary io = InOutSummary.summarize(range.normalize());
        // A net outflow from tomorrow (the balances above run to the end of today) through period
        // end is added to the credit figure, e.g. income 1000 and expense 3000 give net -2000, so
        // 2000 more.
        int unprocessedCreditSum = -io.net();
        // A net inflow works the other way and lowers the credit figure.
        cr += unprocessedCreditSum;

        return current = new BalanceSummary(b, cr, go);
    }

    /**
     * 引き落とし額や目標用の積立を除いた額
     */
    public Integer available() {
        // For example, balance 10000, credit 3000 and goal 2000 leave 5000.
        return balance - creditBalance - goalBalance;
    }
}
