/*
 * Sums transaction amounts per category over a date range into a map keyed by category id, adding
 * income, expense and net totals, and holds one category's amount so that it can be ordered by
 * that amount.
 */
package app.receipt;

import app.db.QueryBuilder;

import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.DefaultValueMap;

import java.io.Serializable;
import java.util.HashMap;

public class CategoryBalance implements Comparable<CategoryBalance>, Serializable {
  public Category category;
  public Integer amount;

  public CategoryBalance(Category category, Integer amount) {
    this.category = category;
    this.amount = amount;
  }
  public static HashMap<Integer, Integer> sumByCategory(DateRange period) {
    QueryBuilder qb;
    // Multiplying by NOT is_deleted and NOT is_excluded_from_summary makes deleted or excluded
    // rows add 0 to each category's sum; rows come grouped by category, largest sum first.
    qb = new QueryBuilder(Transaction.class).joinReceipts().select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum").select("category_id").
        whereDateRange(period, "transacted_at").
        orderBy(QueryBuilder.joinWithSpace("sum", "desc")).
        groupBy("category_id");
    HashMap<Integer, Integer> result = new DefaultValueMap<>(0);
    int incomeAmount = 0, expenseAmount = 0;
    for (Object[] data : qb.queryAll("categorizedBalance:get")) {
      Integer balance = (Integer) data[0];
      Category c = Category.find((Integer)data[1]);
      // A category id that no longer resolves makes c null; such rows are skipped.
      if (c == null) {
        continue;
      }
      result.put(c.getId(), balance);
      if (c.isExpense()) {
        expenseAmount += balance;
      } else {
        incomeAmount += balance;
      }
    }
    // Totals are stored under reserved keys: income, expense and net
    result.put(-12, incomeAmount);
    result.put(-10, expenseAmount);
    // With income categories summing to 5000 and expense categories to 3000, the net key holds
    // 2000.
    result.put(-8, incomeAmount - expenseAmount);
    return result;
  }

  @Override
  public int compareTo(CategoryBalance other) {
    // Orders ascending by amount, so sorting puts the smallest amount first.
    return amount.compareTo(other.amount);
  }
}
