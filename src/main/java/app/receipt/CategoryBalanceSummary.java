/*
 * Loads per-category sums for either expense or income categories over a period and wraps them
 * with their grand total and the period.
 */
package app.receipt;

import app.db.QueryBuilder;

import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.DateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryBalanceSummary implements Serializable {
  public List<CategoryBalance> balances;
  public List<CategoryBalance> sortedBalances;
  public Integer total;
  public DateRange period;

  public CategoryBalanceSummary(List<CategoryBalance> balances, DateRange period, Integer total) {
    this.balances = balances;
    // sortedBalances refers to the same list object as balances, not a copy, so sorting one
    // reorders the other.
    this.sortedBalances = balances;
    this.period = period;
    this.total = total;
  }

  public static CategoryBalanceSummary loadForPeriod(DateRange period, Boolean isExpense) {
    // Only categories whose is_expense matches the flag, and only rows with a category id, are
    // summed; deleted and excluded transactions count as 0, and groups arrive largest sum first.
    QueryBuilder qb = new QueryBuilder(Transaction.class).
        joinReceipts().joinCategories().
        select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum").select("category_id").
        whereBool("is_expense", isExpense).
        whereDateRange(period, "transacted_at").
        appendWhere("category_id is not null").
        orderBy("sum desc").
        groupBy("category_id");
    List<CategoryBalance> categoryBalances = new ArrayList<>();
    int total = 0;
    for (Object[] data : qb.queryAll("categorizedBalance:get")) {
      Integer balance = (Integer) data[0];
      Category c = Category.find((Integer)data[1]);
      if (c == null) continue;
      categoryBalances.add(new CategoryBalance(c, balance));
      // total only adds rows whose category still resolves, so it equals the sum of the kept
      // balances.
      total += balance;
    }
    return new CategoryBalanceSummary(categoryBalances, period, total);
  }
}
