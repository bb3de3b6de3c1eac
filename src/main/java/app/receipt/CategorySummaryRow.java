/*
 * Builds budget summary rows for a period: one per category from Category.findAllSorted, each
 * pairing this period's and the previous period's budget with a spent amount, plus a leading total
 * row.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategorySummaryRow {

  final public Category category;
  final public Budget thisPeriodBudget;
  final public Budget previousPeriodBudget;
  final public Integer spentAmount;
  final public DateRange period;

  public CategorySummaryRow(Category category, Budget thisPeriodBudget, Budget previousPeriodBudget, Integer spentAmount, DateRange period) {
    this.category = category;
    this.thisPeriodBudget = thisPeriodBudget;
    this.previousPeriodBudget = previousPeriodBudget;
    this.spentAmount = spentAmount;
    this.period = period;
  }

  public static List<CategorySummaryRow> listForPeriod(DateRange period) {
    List<CategorySummaryRow> rows = new ArrayList<>();
    // The previous period is the one with an index one lower and the same type, e.g. index 5 gives
    // index 4.
    DateRange lastPeriod = DateRange.ofType(period.index - 1, period.type);
    // Spent amounts are summed over the previous period, not the requested one.
    HashMap<Integer, Integer> spentMap = CategoryBalance.sumByCategory(lastPeriod);
    int thisTotalBudget = 0;
    int lastTotalBudget = 0;
    int spentTotal = 0;
    for (Category category : Category.findAllSorted(true, false)) {
      // Budgets are looked up, or created if absent, by the year and month of each period's start.
      Budget thisBudget = Budget.getOrCreateBudgets((category).getId(), CalendarUtils.periodYear(period.start), CalendarUtils.periodMonth(period.start));
      thisTotalBudget += thisBudget.getAmount();
      Budget lastBudget = Budget.getOrCreateBudgets((category).getId(), CalendarUtils.periodYear(lastPeriod.start), CalendarUtils.periodMonth(lastPeriod.start));
      Integer spent = spentMap.get(category.getId());
      lastTotalBudget += lastBudget.getAmount();
      spentTotal += spent;
      rows.add(new CategorySummaryRow(category, thisBudget, lastBudget, spent, period));
    }
    // Summary row
    rows.add(0, new CategorySummaryRow(Category.EXPENSE_TOTAL, new Budget(thisTotalBudget), new Budget(lastTotalBudget), spentTotal, period));
    return rows;
  }
}
