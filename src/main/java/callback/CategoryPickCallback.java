/*
 * The expense flag is passed separately from the category object, alongside the pick.
 */
package callback;

import com.melrero.dr.wallet.db.model.Category;

/** Receives the category picked in the category picker and whether it is an expense category. */
public interface CategoryPickCallback {
    void onCategoryPicked(Category category, boolean isExpense);
}
