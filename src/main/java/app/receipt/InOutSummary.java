/*
 * Totals expense and income for a date range by summing transaction amounts per category, then
 * adding each category total to one side according to whether the category is an expense. net is
 * income minus expense.
 */
package app.receipt;

import app.db.QueryBuilder;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.DateRange;

public class InOutSummary {
    public int expense;
    public int income;
    public DateRange range;

    public InOutSummary(int ex, int in, DateRange r) {
        expense = ex;
        income = in;
        range = r;
    }

    public static InOutSummary summarize(DateRange range) {
        int expense = 0;
        int income = 0;

        String pre = "balance:get";
        // Deleted or excluded rows multiply to zero in the sum instead of being filtered out, so
        // their category still appears with 0.
        for (Object[] v : new QueryBuilder(Transaction.class)
            .select("sum(amount * (NOT transactions.is_deleted) * (NOT Transactions.is_excluded_from_summary)) as sum")
            .select("category_id").joinReceipts()
            .whereDateRange(range, "transacted_at").groupBy("category_id")
            .queryAll(pre)) {
            if (Category.isExpense((Integer) v[1])) {
                expense += (int) v[0];
            } else {
                income += (int) v[0];
            }
        }

        return new InOutSummary(expense, income, range);
    }

    public Integer net() {
        return income - expense;
    }
}
