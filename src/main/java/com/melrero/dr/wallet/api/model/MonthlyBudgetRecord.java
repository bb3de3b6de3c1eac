/*
 * Converts a monthly budget entity into a synced record and back, keeping its category as both
 * local id and guid via a GuidConverter for Category. setArgValues fills static SelectArg holders
 * that setArgs binds to update columns. _toModel rebuilds an entity from year, month, amount and
 * the resolved category id.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.GuidConverter;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class MonthlyBudgetRecord extends SyncedModel<Budget> {

    private static GuidConverter converter = GuidConverter.getInstance(Category.class);
    private static SelectArg amountArg = new SelectArg();
    private static SelectArg yearArg = new SelectArg();
    private static SelectArg monthArg = new SelectArg();
    private static SelectArg categoryIdArg = new SelectArg();
    public Integer amount;
    public Integer year;
    public Integer month;
    public Integer category_id;
    public Integer category_guid;

    public MonthlyBudgetRecord(Budget budget) {
        super(budget);
        amount = budget.getAmount();
        year = budget.getYear();
        month = budget.getMonth();
        // The inner assignment sets category_id and passes the same value to toGuid, so both
        // fields name the same category.
        category_guid = converter.toGuid((category_id = budget.getCategoryId()));
    }

    @Override
    public boolean setArgValues(UpdateBuilder<Budget, ?> builder) {
        amountArg.setValue(amount);
        yearArg.setValue(year);
        monthArg.setValue(month);
        categoryIdArg.setValue(converter.resolveId(category_id, category_guid));
        return true;
    }

    @Override
    public void setArgs(UpdateBuilder<Budget, ?> builder) throws SQLException {
        builder.updateColumnValue("amount", amountArg);
        builder.updateColumnValue("year", yearArg);
        builder.updateColumnValue("month", monthArg);
        builder.updateColumnValue("category_id", categoryIdArg);
    }

    @Override
    public Budget _toModel() {
        // When resolveId yields no category id, no entity is built and callers receive null.
        Integer categoryId = converter.resolveId(category_id, category_guid);
        if (categoryId == null) {
            return null;
        }
        return new Budget(year, month, amount, categoryId);
    }

}
