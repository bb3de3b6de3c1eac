/*
 * A one-method callback; receivers get the category object itself, not its id.
 */
package callback;

import com.melrero.dr.wallet.db.model.Category;

/** Receives a newly saved category. */
public interface CategoryCallback {
    void onSaved(Category category);
}
