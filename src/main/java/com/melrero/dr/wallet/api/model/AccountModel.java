/*
 * Carries an Account row to and from the API. The constructor copies the entity's fields, and
 * _toModel builds a new Account from them. setArgs and setArgValues drive an ORMLite update.
 * setArgs binds each column to one of the static SelectArgs, and setArgValues fills those same
 * args from this instance, so any builder bound here writes the values from the most recent
 * setArgValues call. The goal reference travels as both goal_id and goal_guid, resolved through
 * the shared goal GuidConverter.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.util.GuidConverter;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class AccountModel extends SyncedModel<Account>{

    private static GuidConverter goalConverter = GuidConverter.getInstance(Goal.class);

    /**
     * These args are shared by every instance and every builder, so a later setArgValues call
     * overwrites the values an earlier one put in.
     */
    private static SelectArg nameArg = new SelectArg();
    private static SelectArg balanceArg = new SelectArg();
    private static SelectArg goalIdArg = new SelectArg();
    private static SelectArg enableArg = new SelectArg();
    private static SelectArg isCreditArg = new SelectArg();
    private static SelectArg sortArg = new SelectArg();
    private static SelectArg isExcludedFromTotalArg = new SelectArg();

    public String name;
    public Integer balance;
    public Integer goal_id;
    public Integer goal_guid;
    public Boolean enable;
    public Boolean is_credit;
    public Integer sort;
    public Boolean is_excluded_from_total;

    public AccountModel(Account a) {
        super(a);
        name = a.getName();
        balance = a.getBalance();
        goal_id = a.getGoalId();
        goal_guid = goalConverter.toGuid(a.getGoalId());
        enable = a.isEnable();
        is_credit = a.isCreditCard();
        sort = a.getSort();
        is_excluded_from_total = a.isExcludedFromTotal();
    }

    @Override
    public boolean setArgValues(UpdateBuilder<Account, ?> builder) {
        nameArg.setValue(name);
        balanceArg.setValue(balance);
        goalIdArg.setValue(goalConverter.resolveId(goal_id, goal_guid));
        enableArg.setValue(enable);
        isCreditArg.setValue(is_credit);
        sortArg.setValue(sort);
        isExcludedFromTotalArg.setValue(is_excluded_from_total);
        return true;
    }

    @Override
    public void setArgs(UpdateBuilder<Account, ?> builder) throws SQLException {
        builder.updateColumnValue("name", nameArg);
        builder.updateColumnValue("balance", balanceArg);
        builder.updateColumnValue("goal_id", goalIdArg);
        builder.updateColumnValue("enable", enableArg);
        builder.updateColumnValue("is_credit", isCreditArg);
        builder.updateColumnValue("sort", sortArg);
        builder.updateColumnValue("is_excluded_from_total", isExcludedFromTotalArg);
    }

    @Override
    public Account _toModel() {
        Account a = new Account(name, balance, true);
        a.setGoalId(goalConverter.resolveId(goal_id, goal_guid));
        // A missing enable defaults to true and a missing sort to 0. is_credit and
        // is_excluded_from_total are passed through as they are.
        a.setEnable(enable != null ? enable : true);
        a.setIsCreditCard(is_credit);
        a.setSort(sort == null ? 0 : sort);
        a.setExcludedFromTotal(is_excluded_from_total);
        // The whole model is rejected when a goal guid was sent but does not resolve to an id, so
        // callers get null instead of an Account with no goal.
        if (goal_guid != null && goalConverter.resolveId(goal_id, goal_guid) == null) {
            return null;
        }
        return a;
    }

}
