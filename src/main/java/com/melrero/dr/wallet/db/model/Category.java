/*
 * Models a spending or income category and gathers the queries that list, look up and choose
 * categories. Most list queries select ids filtered by is_expense and is_deleted, leave out the
 * one fixed name compared in appendWhere, and order by sort then guid. They pass the query to the
 * Category repository. Three in-memory rows with negative ids stand for the overall, expense-total
 * and income-total lines of a table; they are built in code, not read from the table. The two
 * findSuiteCategory methods pick a category from past transactions by the largest summed amount.
 */
package com.melrero.dr.wallet.db.model;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.PrefStore;
import app.db.EntityRepository;
import app.db.QueryBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@DatabaseTable(tableName = "categories")
public class Category extends BaseModel implements Serializable {

    /**
     * Negative ids for the pseudo categories built below; they are set in code, not generated by
     * the database.
     */
    public static final int OVERALL_ID = -8;
    public static final int EXPENSE_TOTAL_ID = -10;
    public static final int INCOME_TOTAL_ID = -12;

    public static final Category OVERALL = new Category(OVERALL_ID, false, "収支");
    public static final Category EXPENSE_TOTAL = new Category(EXPENSE_TOTAL_ID, true, "支出合計");
    public static final Category INCOME_TOTAL = new Category(INCOME_TOTAL_ID, false, "収入合計");

    public static Category find(Integer id) {
        return EntityRepository.forClass(Category.class).findById(id);
    }

    public static List<Category> findAllSorted(boolean isExpense) {
        return findAllSorted(isExpense, true);
    }

    /**
     * enableOnly adds the enable = true filter; with false, disabled categories are listed too.
     * Deleted rows are always left out.
     */
    public static List<Category> findAllSorted(boolean isExpense, boolean enableOnly) {
        QueryBuilder query = new QueryBuilder(Category.class).select("id")
                .whereBoolean("is_expense", isExpense)
                .appendWhere("name != '未分類'")
                .whereBool("is_deleted", false)
                .whereBoolIf(enableOnly,"enable", true)
                .orderBy("sort, guid");
        return EntityRepository.forClass(Category.class).findAllByQuery(query);
    }

    /**
     * Same as findAllSorted with enableOnly false, so disabled categories are included for
     * management screens.
     */
    public static List<Category> findAllSortedForManage(boolean isExpense) {
        QueryBuilder query = new QueryBuilder(Category.class).select("id")
                .whereBoolean("is_expense", isExpense)
                .whereBool("is_deleted", false)
                .appendWhere("name != '未分類'")
                .orderBy("sort, guid");
        return EntityRepository.forClass(Category.class).findAllByQuery(query);
    }

    /**
     * Builds the table order: the overall row, the expense total, sorted enabled expense
     * categories, the income total, then sorted enabled income categories.
     */
    public static List<Category> findAllSortedForTable() {
        List<Category> list = new ArrayList<>();
        list.add(OVERALL);
        list.add(EXPENSE_TOTAL);
        list.addAll(findAllSorted(true));
        list.add(INCOME_TOTAL);
        list.addAll(findAllSorted(false));
        return list;
    }

    public static Category findByGuid(Integer guId) {
        return EntityRepository.forClass(Category.class).findByGuid(guId);
    }

    /**
     * Matches on name and side only, with no is_deleted or enable filter. Returns the first match,
     * or null when there is none.
     */
    public static Category findByName(String name, boolean isExpense) {
        List<Category> categories = EntityRepository.forClass(Category.class).findAllByQuery(
                new QueryBuilder(Category.class).select("id").whereBoolean("is_expense", isExpense).whereString("name", name)
        );
        return (categories.size() < 1) ? null : categories.get(0);
    }

    /**
     * Groups the receipt's transactions by category and keeps the category with the largest sum.
     * Multiplying by NOT is_deleted makes deleted rows count as zero. Example: A has 300 and a
     * deleted 500, and B has 400. A sums to 300, so B is chosen.
     */
    public static Category findSuiteCategory(Integer receiptId) {
        Integer categoryId = new QueryBuilder(Transaction.class)
                .select("category_id")
                .whereEquals("receipt_id", receiptId)
                .orderBy("sum(transactions.amount * (NOT is_deleted)) desc")
                .limit(1)
                .groupBy("category_id")
                .queryScalarInt("findSuiteCategory");
        return find(categoryId);
    }

    /**
     * Returns the first enabled, non-deleted category of the side in sort order. An empty result
     * makes get(0) throw, which is caught to return null.
     */
    public static Category getTop(boolean isExpense) {
        try {
            List<Category> tops = EntityRepository.forClass(Category.class).findAllByQuery(new QueryBuilder(Category.class)
                    .select("id")
                    .whereBoolean("is_expense", isExpense)
                    .appendWhere("name != '未分類'")
                    .whereBool("enable", true)
                    .whereBool("is_deleted", false)
                    .orderBy("sort, guid")
                    .limit(1)
            );
            return tops.get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * An unknown id counts as expense.
     */
    public static boolean isExpense(Integer categoryId) {
        Category category = find(categoryId);
        return (category == null) ? true : category.isExpense();
    }


    /**
     * Defaults to the empty string both in the object and in the column, so validation treats a
     * new category as blank until it is named.
     */
    @DatabaseField(canBeNull = false, defaultValue = "", width = 63)
    private String name = "";

    @DatabaseField(canBeNull = false, columnName = "is_expense", index = true)
    private boolean isExpense;

    @DatabaseField(canBeNull = false)
    private boolean enable = true;

    @DatabaseField(canBeNull = false, columnName = "icon_code")
    private String iconCode = IconGlyphs.codeToString(59633);

    @DatabaseField(columnName = "super_category_id")
    private Integer superCategoryId;

    @DatabaseField(defaultValue = "0")
    private int sort;

    @DatabaseField(canBeNull = false)
    private int color = 0xff00bfa5;

    public Category() {
        // for ORMLite DAO
    }

    public Category(Integer id, boolean isExpense, String name) {
        this.id = id;
        this.isExpense = isExpense;
        this.name = name;
    }

    public Category(String name, boolean isExpense, boolean enable, String iconCode, Integer sort, int color) {
        this.name = name;
        this.isExpense = isExpense;
        this.enable = enable;
        this.iconCode = iconCode;
        this.sort = sort;
        this.color = color;
    }

    /**
     * Each name filter is added only when its argument is non-empty. With both null or empty, the
     * category with the largest total over all non-deleted transactions is returned. Unlike the
     * receipt variant, deleted transactions are filtered out in the where clause.
     */
    public static Category findSuiteCategory(String transactionName, String shopName) {
        Integer categoryId = new QueryBuilder(Transaction.class)
                .leftJoinShops()
                .select("category_id")
                .whereBoolean("transactions.is_deleted", false)
                .whereStringIf(transactionName != null && transactionName.length() > 0, "transactions.name", transactionName)
                .whereStringIf(shopName != null && shopName.length() > 0, Shop.NAME, shopName)
                .groupBy("category_id")
                .orderBy("sum(transactions.amount) desc")
                .limit(1)
                .queryScalarInt("findSuiteCategory");
        return find(categoryId);
    }

    public int getColor() {
        return this.color;
    }

    public String getIconCode() {
        return iconCode;
    }

    public String getName() {
        return this.name;
    }

    public int getSort() {
        return this.sort;
    }

    public Integer getSuperCategoryId() {
        return superCategoryId;
    }

    @Override
    public int getValidationErrorStringResId() {
        if (this.name == null || this.name.length() == 0) {
            return R.string.validation_blank_category;
        }

        // Any other category with the same name and side is reported; this one, when already
        // saved, is not counted against itself.
        Category categoryOfSameName = findByName(this.name, isExpense());
        if (categoryOfSameName != null && !Objects.equals(categoryOfSameName.id, this.id)) {
            return R.string.validation_same_category;
        }

        return 0;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public boolean isExpense() {
        return this.isExpense;
    }

    /**
     * Returns false only when the superCategoryFilled preference is set and this category has a
     * super category; otherwise returns true.
     */
    public boolean isUsers() {
        if (PrefStore.superCategoryFilled.get() && superCategoryId != null) {
            return false;
        }
        return true;
    }


    public void setColor(int argbValue) {
        this.color = argbValue;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setExpense(boolean expense) {
        isExpense = expense;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSuperCategoryId(Integer superCategoryId) {
        this.superCategoryId = superCategoryId;
    }

}
