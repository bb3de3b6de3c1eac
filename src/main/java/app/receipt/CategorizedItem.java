/*
 * Pairs each template with the category found by its category id; wrapAll wraps a list in the same
 * order, with one lookup per item.
 */
package app.receipt;

import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Template;

import java.util.ArrayList;
import java.util.List;

public class CategorizedItem {
    public Template item;
    public Category category;

    public CategorizedItem(Template item) {
        this.item = item;
        category = Category.find(item.getCategoryId());
    }

    public static List<CategorizedItem> wrapAll(List<Template> items) {
        List<CategorizedItem> res = new ArrayList<CategorizedItem>();
        for(Template tmp : items) {
            res.add(new CategorizedItem(tmp));
        }
        return res;
    }
}
