/*
 * Folds the range's budgets into a map keyed by category id. merge adds each amount to any earlier
 * one, and absent ids read as 0 through the default map.
 */
package stats;

import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.DefaultValueMap;

import java.util.HashMap;

/**
 * The budgets of a period by category id; a category with budgets in several period months gets
 * their sum, one without any budget reads as 0.
 */
public class BudgetMap {

    public static HashMap<Integer, Integer> amountsOf(DateRange range) {
        HashMap<Integer, Integer> amounts = new DefaultValueMap<>(0);
        for (Budget budget : Budget.findAll(range)) {
            // Example: budgets of 3000 and 2000 for category 7 give 7 → 5000.
            amounts.merge(budget.getCategoryId(), budget.getAmount(), Integer::sum);
        }
        return amounts;
    }
}
