/*
 * Budget amounts per category and month, mapped to the budgets table through ORMLite. Months are
 * stored 1-based, while the finders take zero-based months, as Calendar gives them, and add one.
 * findAll over a DateRange collects every period month the range touches into one OR condition.
 * getOrCreateBudgets returns the stored row or a new unsaved one with amount 0.
 */
package com.melrero.dr.wallet.db.model;

import android.text.TextUtils;

import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.db.EntityRepository;
import app.db.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@DatabaseTable(tableName = "budgets")
public class Budget extends BaseModel {

    @DatabaseField
    private int year;

    /**
     * Stored 1-based; callers pass zero-based months and the finders add one.
     */
    @DatabaseField
    private int month;

    @DatabaseField
    private int amount = 0;

    @DatabaseField(canBeNull = false, columnName = "category_id")
    private int categoryId;

    public Budget() {}
    public Budget(int year, int month, int amount, int categoryId) {
        this.year = year;
        this.month = month;
        this.amount = amount;
        this.categoryId = categoryId;
    }
    public Budget(int amount) {
        this.amount = amount;
    }

    @Override
    public int getValidationErrorStringResId() {
        // A budget is always accepted as valid.
        return 0;
    }

    public static Budget find(int id) {
        return EntityRepository.forClass(Budget.class).findById(id);
    }

    public static List<Budget> findAll(int year, int month) {
        // For example, month 0 matches rows stored with month = 1; results come largest amount
        // first.
        return EntityRepository.forClass(Budget.class).findAllByQuery(new QueryBuilder(Budget.class)
                .select("id")
                .whereEquals("year", year)
                .whereEq("month", month + 1)
                .orderBy(QueryBuilder.joinWithSpace("amount", "desc")));
    }

    public static List<Budget> findAll(DateRange periodRange) {
        // Cloned because add below changes the calendar, and periodRange.start must stay
        // unchanged.
        Calendar startAt = (Calendar) periodRange.start.clone();

        QueryBuilder query = new QueryBuilder(Budget.class)
                .select("budgets.id")
                .innerJoin("categories", "budgets.category_id", "categories.id");
        List<String> orCondition = new ArrayList<>();
        // A step of 20 days skips no period month as long as each spans more than 20 days. A month
        // visited twice adds a repeated OR term, which matches the same rows.
        while (periodRange.contains(startAt)) {
            int year = CalendarUtils.periodYear(startAt);
            int month = CalendarUtils.periodMonth(startAt);
            // month+1 matches the 1-based stored value.
            orCondition.add(String.format("(year = %d AND month = %d)", year, month+1));
            startAt.add(Calendar.DATE, 20);
        }
        query.appendWhere(String.format("(%s)", TextUtils.join(" or ", orCondition)));

        return EntityRepository.forClass(Budget.class).findAllByQuery(query);
    }

    public static Budget getOrCreateBudgets(Integer categoryId, int year, int month) {
        // Month is zero-based here too, so month + 1 matches the stored value.
        List<Budget> budgets = EntityRepository.forClass(Budget.class).findAllByQuery(new QueryBuilder(Budget.class)
                .select("id")
                .whereEquals("year", year)
                .whereEq("month", month + 1)
                .whereEq("category_id", categoryId)
                .limit(1));
        // With no stored row, a new Budget with amount 0 is returned unsaved; the caller must save
        // it to persist it.
        if (budgets == null || budgets.size() == 0) {
            budgets = new ArrayList<>();
            budgets.add(new Budget(year, month + 1, 0, categoryId));
        }
        return budgets.get(0);
    }

    public int getAmount() {
        return amount;
    }

    public Category getCategory() {
        return Category.find(categoryId);
    }

    public int getCategoryId() {

        return categoryId;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "Budget{" +
                "year=" + year +
                ", month=" + month +
                ", amount=" + amount +
                ", categoryId=" + categoryId +
                '}';
    }
}
