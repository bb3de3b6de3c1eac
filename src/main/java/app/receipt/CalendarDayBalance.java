/*
 * Builds the per-day summaries a calendar shows. loadDaily runs one grouped query for expense and
 * income sums and one for transfer counts, files each row into arrays by its day offset from the
 * range start, and then builds one CalendarDayBalance per day. Each entry holds yen labels, a
 * holiday or weekend flag, its year and month, and flags telling whether the month differs at
 * certain day offsets. monthOf and yearOf read the cutoff preference on every call, so whether
 * those values follow calendar months or configured periods depends on the setting at construction
 * time.
 */
package app.receipt;

import app.db.QueryBuilder;

import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarDayBalance {
  /**
   * Label for the day's expense total, since loadDaily passes expenses as the primary amount; null
   * when the total is zero.
   */
  public String primaryLabel;
  /**
   * Label for the day's income total, since loadDaily passes incomes as the secondary amount; null
   * when the total is zero.
   */
  public String secondaryLabel;
  /**
   * True when the date seven days later lies in another month; e.g. with calendar months, March 25
   * gives April 1, so true.
   */
  public boolean monthChangesAfterWeek;
  /**
   * True when the date seven days earlier lies in another month; e.g. March 5 gives February 26,
   * so true.
   */
  public boolean monthChangesBeforeWeek;
  /**
   * Set from the date one day later, as the shift steps below show; e.g. March 31 gives April 1,
   * so true.
   */
  public boolean monthChangesAfter8Days;
  /**
   * Set from the date one day earlier; e.g. April 1 gives March 31, so true.
   */
  public boolean monthChangesBefore2Days;
  /**
   * Stored as given; the shift checks below move a clone, so the constructor never moves this
   * object.
   */
  public Calendar date;
  /**
   * True when loadDaily found at least one transfer row with a positive count on this day.
   */
  public boolean hasTransfer;
  /**
   * Year and month are both fixed at construction through yearOf and monthOf; with the cutoff
   * setting off, month is Calendar.MONTH and therefore 0-based, with January as 0.
   */
  public Integer year;
  public Integer month;
  public boolean isHolidayOrWeekend;

  /**
   * Zero amounts give null labels so empty days show nothing.
   */
  public CalendarDayBalance(Integer primaryAmount, Integer secondaryAmount, Calendar date, boolean hasTransfer) {
    // Both amounts must be non-null because they are unboxed for the zero test; loadDaily always
    // passes ints taken from its arrays.
    this.primaryLabel = primaryAmount != 0 ? StringUtil.formatYen(primaryAmount) : null;
    this.secondaryLabel = secondaryAmount != 0 ? StringUtil.formatYen(secondaryAmount) : null;
    this.date = date;
    this.hasTransfer = hasTransfer;
    isHolidayOrWeekend = CalendarUtils.isHolidayOrWeekend(date);
    // The cutoff preference is read now, so the stored year and month do not follow later changes
    // to the setting.
    year = yearOf(date);
    month = monthOf(date);

    // One clone is shifted in steps: +7, then -14 to reach -7, +8 to reach +1, -2 to reach -1,
    // each compared with this date's month.
    Calendar nextCal = (Calendar) date.clone();
    nextCal.add(Calendar.DATE, 7);
    if (monthOf(date) != monthOf(nextCal)) {
      monthChangesAfterWeek = true;
    }
    nextCal.add(Calendar.DATE, -14);
    if (monthOf(date) != monthOf(nextCal)) {
      monthChangesBeforeWeek = true;
    }
    nextCal.add(Calendar.DATE, +8);
    if (monthOf(date) != monthOf(nextCal)) {
      monthChangesAfter8Days = true;
    }
    nextCal.add(Calendar.DATE, -2);
    if (monthOf(date) != monthOf(nextCal)) {
      monthChangesBefore2Days = true;
    }
  }

  /**
   * Builds a message from the offending index, the row's day key and date, the range start's key
   * and date, and the array length. It hands the message to the exception reporter as an
   * IndexOutOfBoundsException without throwing it, so the caller's loop keeps going.
   */
  public static void reportIndexError(int index, int dateKey, Date date, long startDateKey, Calendar start, int arrayLength, boolean isExpense) {
    String message = "dateIndex=" + index + ", targetDate(key=" + dateKey + ", date=" + CalendarUtils.formatDateValue(date, 3) + ")" +
        ", rangeStart(key=" + startDateKey + ", date=" + CalendarUtils.formatDate(start, 3) + ")" +
        ", arrayLength=" + arrayLength + ", isExpenses=" + isExpense;
    AppUtil.reportException(new IndexOutOfBoundsException(message));
  }

  /**
   * With the cutoff setting on, months follow the configured period rather than the calendar
   * month; the result can change if the setting changes.
   */
  public final int monthOf(Calendar cal) {
    return PrefStore.calApplyCutoff.get() ? CalendarUtils.periodMonth(cal) : cal.get(Calendar.MONTH);
  }

  /**
   * Reads the same cutoff preference as monthOf, so a year and month taken together agree as long
   * as the setting does not change between the two calls.
   */
  public final int yearOf(Calendar cal) {
    return PrefStore.calApplyCutoff.get() ? CalendarUtils.periodYearOf(cal) : cal.get(Calendar.YEAR);
  }

  /**
   * Returns one entry per day of the period, index 0 being period.start.
   */
  public static List<CalendarDayBalance> loadDaily(DateRange period) {
    // Multiplies each amount by the NOT flags, so deleted or excluded rows add 0 to the sum
    // instead of being filtered out. Rows come back as [sum, is_expense, transacted_at], which the
    // loop reads as data[0], data[1] and data[2].
    QueryBuilder qb = new QueryBuilder(Transaction.class).
        select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum").addColumn("is_expense", DataType.BOOLEAN).
        addColumn("transacted_at", DataType.DATE_LONG).
        joinReceipts().joinCategories().whereDateRange(period.normalize(), "transacted_at").
        groupByDay("transacted_at").groupBy("is_expense");
    // Arrays are indexed by day offset from the start; a day 3 after start goes to index 3.
    int[] expensesArray = new int[period.getCount()];
    int[] incomesArray = new int[period.getCount()];
    // Subtracting this start day number from a row's day number gives its array index; e.g. a
    // start of 20000 and a row on day 20003 give index 3.
    long startDateKey = CalendarUtils.calendarToDayNumber(period.start);

    for (Object[] data : qb.queryAll("daybalance:bulkget")) {
      int dateIndex = (int) (CalendarUtils.dateToDayNumber((Date)data[2]) - startDateKey);
      if ((Boolean)data[1]) { // is_expense
        // Rows past the end are reported, not stored; a negative index is not checked here and
        // would throw.
        if (dateIndex < expensesArray.length) {
          // Adding rather than assigning keeps the total correct if several rows map to the same
          // index.
          expensesArray[dateIndex] += (Integer) data[0];
        } else {
          // The report is wrapped so that a failure while building the message is itself reported
          // and the loop still continues.
          try {
            Date date = (Date)data[2];
            CalendarDayBalance.reportIndexError(dateIndex, (int) CalendarUtils.dateToDayNumber(date), date, startDateKey, period.start, expensesArray.length, true);
          } catch (Exception ignore) {
            AppUtil.reportException(ignore);
          }
        }
      } else {
        if (dateIndex < incomesArray.length) {
          incomesArray[dateIndex] += (Integer) data[0];
        } else {
          try {
            Date date = (Date)data[2];
            CalendarDayBalance.reportIndexError(dateIndex, (int) CalendarUtils.dateToDayNumber(date), date, startDateKey, period.start, incomesArray.length, false);
          } catch (Exception ignore) {
            AppUtil.reportException(ignore);
          }
        }
      }
    }

    // Transfers use the range as given, unlike the normalized range above.
    qb = new QueryBuilder(AccountTransfer.class).
        select("count(*)").addColumn("transacted_at", DataType.DATE_LONG).select("to_account_id").
        whereBoolean("is_deleted", false).
        whereDateRange(period, "transacted_at").
        groupByDay("transacted_at");
    boolean[] transferArray = new boolean[period.getCount()];
    for (Object[] data : qb.queryAll("daybalance:transefr")) {
      int dateIndex = (int) (CalendarUtils.dateToDayNumber((Date)data[1]) - startDateKey);
      // Unlike the sums, transfer rows at or past the end are dropped silently with no report;
      // days that are never marked stay false.
      if ((Integer)data[0] > 0 && dateIndex < transferArray.length) {
        transferArray[dateIndex] = true;
      }
    }

    List<CalendarDayBalance> result = new ArrayList<>();
    // Index i pairs with period.dayAt(i); days with no rows keep zero amounts, which the
    // constructor turns into null labels.
    for (int i = 0; i < period.getCount(); ++i) {
      result.add(new CalendarDayBalance(expensesArray[i], incomesArray[i], period.dayAt(i), transferArray[i]));
    }
    return result;
  }
}
