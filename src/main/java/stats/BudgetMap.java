package stats;

import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.util.DateRange;

import java.util.HashMap;

/**
 * The budgets of a period by category id; a category with budgets in several period months gets
 * their sum, one without any budget has no entry.
 */
public class BudgetMap {

    public static HashMap<Integer, Integer> amountsOf(DateRange range) {
        HashMap<Integer, Integer> amounts = new HashMap<>();
        for (Budget budget : Budget.findAll(range)) {
            amounts.merge(budget.getCategoryId(), budget.getAmount(), Integer::sum);
        }
        return amounts;
    }
}
