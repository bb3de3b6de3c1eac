/*
 * The no-argument constructor leaves category null, for changes that name no single category.
 */
package events;

import com.melrero.dr.wallet.db.model.Category;

/** Posted when categories (or data shown per category) change. */
public class CategoryChangedEvent {
    public Category category;

    public CategoryChangedEvent() {
    }

    public CategoryChangedEvent(Category category) {
        this.category = category;
    }
}
