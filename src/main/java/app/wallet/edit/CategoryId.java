/*
 * Read-only access to an entry's category, which CategoryEditable extends for editing.
 */
package app.wallet.edit;

import com.melrero.dr.wallet.db.model.Category;

public interface CategoryId {
    Category getCategory();
}
