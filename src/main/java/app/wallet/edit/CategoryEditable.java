/*
 * Adds a category setter to the read-only CategoryId view of an entry.
 */
package app.wallet.edit;

import com.melrero.dr.wallet.db.model.Category;

public interface CategoryEditable extends CategoryId {
    void setCategory(Category category);
}
