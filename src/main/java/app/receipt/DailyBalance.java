/*
 * Works out per-day income, expense and opening balance for an account over a range, reusing two
 * caches keyed first by account id and then by day number. The balance cache is seeded from the
 * stored balance at the end of the previous day. loadRange then chains outward from one cached or
 * computed anchor day and writes each derived day back into the balance cache. Both caches are
 * registered for clearing together.
 */
package app.receipt;

import app.task.CancelToken;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.LazyCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyBalance {
    public int expense;
    public int income;
    public int balanceAtStart;

    public DailyBalance(int ex, int in, int ba) {
        expense = ex;
        income = in;
        balanceAtStart = ba;
    }

    public Integer balanceAtEnd() {
        return balanceAtStart - expense + income;
    }

    public static final LazyCache<Integer, LazyCache<Long, DailyBalance>>
            balanceCache =
            new LazyCache<>(new LazyCache.Loader<Integer, LazyCache<Long, DailyBalance>>() {
                @Override
                public LazyCache<Long, DailyBalance> get(final Integer account_id) {
                    return new LazyCache<>(new LazyCache.Loader<Long, DailyBalance>() {
                        @Override
                        public DailyBalance get(Long day) {

                            // The opening balance is the account balance at the end of the day
                            // before; the calendar is then moved forward again to fetch that day's
                            // own in/out totals.
                            Calendar theDay = CalendarUtils.dayNumberToCalendar(day);
                            theDay.add(Calendar.DATE, -1);
                            int prevBalance = Account.getBalanceAt(account_id, theDay);

                            theDay.add(Calendar.DATE, 1);

                            InOutSummary io = Account.getInOut(account_id,
                                    new DateRange(theDay, theDay).normalize());

                            return new DailyBalance(io.expense, io.income, prevBalance);
                        }
                    });
                }
            });

    public static final LazyCache<Integer, LazyCache<Long, InOutSummary>>
            inOutCache =
            new LazyCache<>(new LazyCache.Loader<Integer, LazyCache<Long, InOutSummary>>() {
                @Override
                public LazyCache<Long, InOutSummary> get(final Integer account_id) {
                    return new LazyCache<>(new LazyCache.Loader<Long, InOutSummary>() {
                        @Override
                        public InOutSummary get(Long day) {
                            Calendar theDay = CalendarUtils.dayNumberToCalendar(day);

                            return Account.getInOut(account_id,
                                    new DateRange(theDay, theDay).normalize());
                        }

                    });
                }
            });

    static {
        ClearableRegistry.register(inOutCache, balanceCache);
    }

    public static List<DailyBalance> loadRange(Integer accountId, DateRange range,
                                               final CancelToken cancel) {
        long start = CalendarUtils.calendarToDayNumber(range.start);
        long end = CalendarUtils.calendarToDayNumber(range.end);

        LazyCache<Long, InOutSummary> inOuts = inOutCache.getOrLoad(accountId);
        LazyCache<Long, DailyBalance> balances = balanceCache.getOrLoad(accountId);

        DailyBalance balance;
        int direction;
        // Anchors on start if it is cached, else on end if that is cached, else computes start.
        // Walking from a cached day avoids a balance query.
        if(balances.contains(start)) {
            direction = 1;
            balance = balances.getOrLoad(start);
        } else if(balances.contains(end)) {
            direction = -1;
            balance = balances.getOrLoad(end);
        } else {
            direction = 1;
            balance = balances.getOrLoad(start);
        }

        // Cancellation returns null, but days already put into the balance cache stay there.
        if(cancel != null && cancel.isCancelled()) return null;

        List<DailyBalance> result = new ArrayList<>();
        result.add(balance);

        if(direction == 1) {
            // Each day opens with the previous day's closing balance. If end precedes start, only
            // the anchor is returned.
            for(long day = start + 1; day <= end; day++) {
                InOutSummary io = inOuts.getOrLoad(day);
                balance = new DailyBalance(
                        io.expense, io.income, balance.balanceAtEnd());
                balances.put(day, balance);

                result.add(balance);
                if(cancel != null && cancel.isCancelled()) return null;
            }
        } else {
            // Walking back, a day's opening is the next day's opening plus that day's expense
            // minus its income. For example, a next opening of 1000 with expense 300 and income
            // 100 gives 1200, which closes at 1000 again.
            for(long day = end - 1; day >= start; day--) {
                InOutSummary io = inOuts.getOrLoad(day);
                balance = new DailyBalance(
                        io.expense, io.income, balance.balanceAtStart + io.expense - io.income);
                balances.put(day, balance);

                // Prepending keeps the result in date order from start to end.
                result.add(0, balance);
                if(cancel != null && cancel.isCancelled()) return null;
            }
        }
        return result;
    }
}
