/*
 * Assembles a SELECT statement from separate clause strings, runs it as a raw query through
 * ORMLite, and returns rows as Object arrays. Builder methods append to or replace clause fields
 * and return this for chaining; buildSql joins the fields in SQL order, and executeQuery runs the
 * text, by default through queryCache, a static cache keyed by SQL text and registered with
 * ClearableRegistry. argTypes holds one type per selected column and is passed to queryRaw so each
 * value comes back converted. Values are written into the SQL text rather than bound as
 * parameters.
 */
package app.db;

import android.text.TextUtils;

import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.ClearableRegistry;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.LazyCacheWithArg;
import com.melrero.dr.wallet.util.StopWatch;
import com.melrero.dr.wallet.util.StringUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QueryBuilder implements Serializable {



    public String selectClause;
    public String whereClause;
    public String joinClause;
    public String leftJoinClause;
    public String groupByClause;
    public String orderByClause;
    public String limitClause;
    public String offsetClause;
    public String tableName;
    /**
     * One DataType per selected column, in select order; queryRaw uses them to convert each result
     * column, so the list must stay parallel to selectClause.
     */
    public ArrayList<DataType> argTypes = new ArrayList<>();
    public Class entityClass;

    public QueryBuilder(Class cls) {
        entityClass = cls;
        tableName = tableNameOf(cls);
    }

    /**
     * Keyed by SQL text alone; argTypes reach the loader only on a miss, so two builders producing
     * the same SQL share one entry.
     */
    public static LazyCacheWithArg<String, List<DataType>, List<Object[]>> queryCache = new LazyCacheWithArg<>(
            new LazyCacheWithArg.ArgLoader<String, List<DataType>, List<Object[]>>() {
                @Override
                public List<Object[]> load(String key, List<DataType> argTypes) {
                    return executeRaw(key, argTypes);
                }
            });

    static {
        ClearableRegistry.register(queryCache);
    }

    /**
     * Takes argTypes as given without copying; copy passes a new list so the two builders do not
     * share it.
     */
    public QueryBuilder(String selectClause, String whereClause, String joinClause, String leftJoinClause, String groupByClause, String orderByClause, String limitClause, String offsetClause, String tableName, ArrayList<DataType> argTypes, Class entityClass) {
        this.selectClause = selectClause;
        this.whereClause = whereClause;
        this.joinClause = joinClause;
        this.leftJoinClause = leftJoinClause;
        this.groupByClause = groupByClause;
        this.orderByClause = orderByClause;
        this.limitClause = limitClause;
        this.offsetClause = offsetClause;
        this.tableName = tableName;
        this.argTypes = argTypes;
        this.entityClass = entityClass;
    }

    public static void clearCache() {
        queryCache.clear();
    }

    public static String tableNameOf(Class cls) {
        // Reads tableName from the class's DatabaseTable annotation; for a class without that
        // annotation getAnnotation returns null and this throws NullPointerException.
        return ((DatabaseTable) cls.getAnnotation(DatabaseTable.class)).tableName();
    }

    /**
     * WHERE句を追加する。
     *
     * @param str SQL文
     * @return 自分自身
     */
    public QueryBuilder whereRaw(String str) {
        appendWhere(str);
        return this;
    }

    public QueryBuilder where(String str) {
        return whereRaw(str);
    }

    // 生SQLの実行に使うDAO（初回に取得して使い回す）
    public static Dao dao;

    public static List<Object[]> executeRaw(String sql, List<DataType> argTypes) {
        try {
            if (dao == null) {
                // The Transaction DAO serves queries on every table, since queryRaw runs the given
                // SQL unchanged; DatabaseHelper.init resets it so a new helper's connection is
                // used.
                dao = DatabaseHelper.getInstance().getDao(Transaction.class);
            }
            List<Object[]> results = new ArrayList<>();
            // The raw results are read once into a plain list, and that list is what queryCache
            // stores.
            for (Object[] resultArray : (GenericRawResults<Object[]>) dao.queryRaw(
                    sql,
                    argTypes.toArray(new DataType[argTypes.size()])
            )) {

                results.add(resultArray);
            }

            return results;
        } catch (SQLException e) {
            e.printStackTrace();
            AppUtil.reportException(e);
            // On error this gives null, which executeQuery turns into "no rows" without caching it.
            return null;
        }
    }

    public static String joinWithSpace(String lhs, String rhs) {
        return lhs + " " + rhs;
    }

    public static String qualify(String namespace, String name) {
        return namespace + "." + name;
    }

    /**
     * Example: qualifyWithSpace("t", "id", "tid") gives "t.id tid", a qualified column with an
     * alias.
     */
    public static String qualifyWithSpace(String namespace, String name, String as) {
        return joinWithSpace(qualify(namespace, name), as);
    }


    /**
     * SELECT句にINTEGERを追加する。
     */
    public QueryBuilder selectInteger(String str) {

        // Every select variant adds an INTEGER column, so any column selected here is read as an
        // integer.
        return addColumn(str, DataType.INTEGER);
    }

    public QueryBuilder select(String str) {
        return selectInteger(str);
    }

    public QueryBuilder selectRaw(String str) {
        return selectInteger(str);
    }

    public QueryBuilder addRaw(String str) {
        return selectInteger(str);
    }

    public QueryBuilder limit(Integer limit) {
        // Replaces any earlier limit; only the last call counts.
        this.limitClause = "limit " + limit;
        return this;
    }

    public QueryBuilder offset(Integer offset) {
        // Replaces any earlier offset; SQLite accepts an offset only after a limit.
        this.offsetClause = "offset " + offset;
        return this;
    }


    /**
     * WHERE句に追加する。ANDでつなげる。
     */
    public QueryBuilder appendWhere(String str) {
        if (whereClause != null) {
            // Clauses are joined with a bare and, without parentheses, so a raw clause containing
            // or needs its own parentheses: a or b and c reads as a or (b and c). Example:
            // whereBool("is_deleted", false) then whereEq("account_id", 3) gives is_deleted = 0
            // and account_id = 3.
            whereClause += " and ";
        } else {
            whereClause = "";
        }
        whereClause += str;
        return this;
    }

    /**
     * WHERE句に追加する。ORでつなげる。
     */
    public QueryBuilder orWhere(String str) {
        if (whereClause != null) {
            // Both sides are parenthesized: a = 1 followed by orWhere("b = 2") gives ((a = 1) or
            // (b = 2)).
            whereClause = String.format("((%s) or (%s))", whereClause, str);
        } else {
            whereClause = str;
        }

        return this;
    }

    public QueryBuilder andWhere(QueryBuilder builder) {
        // Only the other builder's where clause is taken; its joins, columns and argTypes are
        // ignored, and a builder without a where clause leaves this one unchanged.
        String str = builder.whereClause;
        if (str == null) {
            return this;
        }
        if (whereClause != null) {
            whereClause = String.format("(%s) AND (%s)", whereClause, str);
        } else {
            whereClause = str;
        }
        return this;
    }

    /**
     * booleanカラムを含んだWhere句を追加する。
     */
    public QueryBuilder whereBoolean(String name, Boolean val) {
        return whereBool(name, val);
    }

    /**
     * where句指定をする。
     */
    public QueryBuilder whereBool(String col, Boolean b) {
        // Booleans are compared as 1 and 0; a null b throws NullPointerException when unboxed.
        String w = String.format("%s = %s", col, b ? "1" : "0");
        return appendWhere(w);
    }

    /**
     * intカラムを含んだWhere句を追加する。
     */
    public QueryBuilder whereEquals(String name, Object val) {
        return whereEq(name, val);
    }

    public QueryBuilder whereInt(String name, int val) {
        return whereEq(name, val);
    }

    /**
     * where句指定をする。= valueで評価。
     */
    public QueryBuilder whereEq(String col, Object obj) {
        // The value's toString goes in unquoted, so this suits numbers while text needs
        // whereString; a null obj throws NullPointerException.
        String w = String.format("%s = %s", col, obj.toString());
        return appendWhere(w);
    }

    /**
     * String比較のWhere句を追加する。
     */
    public QueryBuilder whereStringEquals(String name, String val) {
        return whereString(name, val);
    }

    /**
     * where句指定をする。文字列比較するときはこっち。
     */
    public QueryBuilder whereString(String col, String str) {
        // StringUtil escapes quotes before the value is wrapped in single quotes.
        String w = String.format("%s = '%s'", col, StringUtil.escapeQuotes(str));
        return appendWhere(w);
    }

    public QueryBuilder whereIf(boolean cond, String str) {
        if (cond) {
            return appendWhere(str);
        } else {
            return this;
        }
    }

    public QueryBuilder whereEqIf(boolean cond, String col, Object obj) {
        if (cond) {
            return whereEq(col, obj);
        } else {
            return this;
        }
    }

    public QueryBuilder whereStringIf(boolean cond, String col, String str) {
        if (cond) {
            return whereString(col, str);
        } else {
            return this;
        }
    }


    public QueryBuilder whereBoolIf(boolean cond, String col, boolean b) {
        if (cond) {
            return whereBool(col, b);
        } else {
            return this;
        }
    }

    /**
     * 日付を指定したField名でwhere指定する。
     */
    public QueryBuilder whereDateRange(DateRange range, String field) {
        if (range == null) {
            return this;
        }
        if (range.start != null) {
            // Bounds are compared as epoch milliseconds and both are inclusive; a null start or
            // end leaves that side open.
            appendWhere(String.format("%s >= %d", field, range.start.getTime().getTime()));
        }
        if (range.end != null) {
            appendWhere(String.format("%s <= %d", field, range.end.getTime().getTime()));
        }
        return this;
    }


    /**
     * カラムを追加する
     */
    public QueryBuilder addColumn(String value, DataType dataType) {
        // Columns are comma-joined, and each call adds its type to argTypes, keeping the two in
        // step.
        if (selectClause != null) selectClause += ",";
        else selectClause = "";
        selectClause += value;
        argTypes.add(dataType);
        return this;
    }


    public QueryBuilder copy() {
        // A new argTypes list keeps columns added to the copy out of the original; the clause
        // fields are immutable strings and can be shared.
        ArrayList<DataType> copyDataType = new ArrayList<>(argTypes);
        return new QueryBuilder(selectClause, whereClause, joinClause, leftJoinClause, groupByClause,
                orderByClause, limitClause, offsetClause,
                tableName, copyDataType, entityClass);
    }


    public <T> List<T> queryList(String cacheKey) {
        List<T> results = new ArrayList<>();
        for (Object[] it : queryAll(cacheKey)) {
            // Takes only the first column of each row, cast unchecked to T.
            results.add((T) it[0]);
        }
        return results;
    }

    public int count(String cacheKey) {
        List<Object[]> result = queryAll(cacheKey);
        // Gives the first column of the first row, which is a count only when the query selects
        // one; an empty result gives 0.
        if (result == null || result.size() == 0 || result.get(0).length == 0) {
            return 0;
        }
        return (int) result.get(0)[0];
    }

    public Integer scalarInteger(String cacheKey) {

        return scalarIntegerRaw(cacheKey, true);
    }

    public Integer queryScalarInt(String cacheKey) {
        return scalarInteger(cacheKey);
    }

    public Integer queryFirstInt(String cacheKey) {
        return scalarInteger(cacheKey);
    }

    public Integer scalarIntegerRaw(String cacheKey, boolean cache) {
        // Unlike count, an empty result gives null; with cache false the SQL runs directly and
        // queryCache is neither read nor filled.
        List<Object[]> result = queryRaw(cacheKey, cache);
        if (result == null || result.size() == 0 || result.get(0).length == 0) {
            return null;
        }
        return (Integer) result.get(0)[0];
    }

    public List<Object[]> queryRaw(String cacheKey, boolean cache) {
        return executeQuery(buildSql(), cacheKey, cache);
    }


    public List<Object[]> queryAll(String cacheKey) {
        return executeQuery(buildSql(), cacheKey, true);
    }


    public List<Object[]> unionAll(String cacheKey, QueryBuilder otherQuery, String orderClause) {
        // Only this builder's argTypes convert the union's columns, so the other query must select
        // the same number and types of columns; the order by applies to the combined rows.
        return executeQuery(String.format("%s union all %s order by %s",
                buildSql(), otherQuery.buildSql(), orderClause), cacheKey, true);
    }

    public List<Object[]> unionAllLimit(String cacheKey, QueryBuilder otherQuery, String orderClause, int limit) {
        return executeQuery(String.format("%s union all %s order by %s limit %d",
                buildSql(), otherQuery.buildSql(), orderClause, limit), cacheKey, true);
    }

    public List<Object[]> executeQuery(String sql, String cacheKey, boolean cache) {
        List<Object[]> results;
        final StopWatch stopWatch = new StopWatch();
        // cacheKey only names the timing log entry; the cache itself is keyed by sql.
        String id = "QB:" + cacheKey;
        if (cache) results = queryCache.getOrLoad(sql, argTypes);
        else results = executeRaw(sql, argTypes);
        // A failed query is not kept, so the same query runs again next time.
        if (cache && results == null) queryCache.cache.remove(sql);
        stopWatch.logElapsed(id);
        return results != null ? results : Collections.<Object[]>emptyList();
    }

    public String buildSql() {
        // Clauses are emitted in SQL order: select, from, joins, left joins, where, group by,
        // order by, limit, offset. The group by, order by, limit and offset fields carry their own
        // keywords, while where is added here.
        StringBuilder builder = new StringBuilder();
        builder.append("select");
        if (selectClause != null) {
            builder.append(" ");
            builder.append(selectClause);
        }
        builder.append(" ");
        builder.append("from");
        builder.append(" ");
        builder.append(tableName);

        if (joinClause != null) {
            builder.append(" ");
            builder.append(joinClause);
        }

        if (leftJoinClause != null) {
            builder.append(" ");
            builder.append(leftJoinClause);
        }

        if (whereClause != null) {
            builder.append(" ");
            builder.append("where ");
            builder.append(" ");
            builder.append(whereClause);
        }
        if (groupByClause != null) {
            builder.append(" ");
            builder.append(groupByClause);
        }
        if (orderByClause != null) {
            builder.append(" ");
            builder.append(orderByClause);
        }

        if (limitClause != null) {
            builder.append(" ");
            builder.append(limitClause);
        }

        if (offsetClause != null) {
            builder.append(" ");
            builder.append(offsetClause);
        }
        return builder.toString();
    }

    public QueryBuilder groupBy(String str) {
        // Repeated calls add expressions: groupBy("a") then groupBy("b") gives group by a,b.
        if (groupByClause == null) {
            groupByClause = "group by ";
        } else {
            groupByClause += ",";
        }
        groupByClause += str;
        return this;
    }

    public QueryBuilder orderBy(String str) {
        // Replaces any earlier ordering instead of adding to it.
        this.orderByClause = "order by " + str;
        return this;
    }

    public QueryBuilder groupByDay(String column) {
        // ミリ秒のカラムをローカル日付(YYYY-MM-DD)単位でまとめる
        String groupBy = String.format("strftime('%%Y-%%m-%%d', %s / 1000, 'unixepoch', 'localtime')", column);

        return groupBy(groupBy);
    }

    public QueryBuilder whereIn(String column, Collection<Integer> collection) {

        // Values are joined with commas: a collection of 3 and 5 gives col in (3,5).
        String clause = String.format("%s in (%s)", column, TextUtils.join(",", collection));

        return appendWhere(clause);
    }

    public QueryBuilder whereInInts(String column, int[] values) {

        List<String> intText = new ArrayList<>();
        for (int value : values) {
            intText.add(String.valueOf(value));
        }

        String clause = String.format("%s in (%s)", column, TextUtils.join(",", intText));

        return appendWhere(clause);
    }

    public QueryBuilder innerJoin(String tableName, String localColumn, String foreignKey) {
        if (joinClause == null) joinClause = "";
        // Each join ends with a space so several can be chained; innerJoin("accounts",
        // "transactions.account_id", "accounts.id") adds inner join accounts on
        // transactions.account_id = accounts.id.
        joinClause += String.format("inner join %s on %s = %s ", tableName, localColumn, foreignKey);
        return this;
    }

    public QueryBuilder addLeftJoin(String tableName, String localColumn, String foreignKey) {
        if (leftJoinClause == null) leftJoinClause = "";
        leftJoinClause += String.format("left outer join %s on %s = %s ", tableName, localColumn, foreignKey);
        return this;
    }

    public QueryBuilder joinAccounts() {
        // transaction限定
        if (!entityClass.equals(Transaction.class)) {
            // Thrown unless the builder was made for Transaction, since the join condition names
            // transactions columns.
            throw new IllegalStateException();
        }
        innerJoin("accounts", qualify("transactions", "account_id"), qualify("accounts", "id"));
        return this;
    }

    public QueryBuilder joinTransactions() {
        // receipt限定
        if (!entityClass.equals(Receipt.class)) {
            throw new IllegalStateException();
        }
        // A receipt row appears once for each matching transaction, and receipts without
        // transactions drop out.
        innerJoin("transactions", qualify("receipts", "id"), qualify("transactions", "receipt_id"));
        return this;
    }

    public QueryBuilder leftJoinShops() {
        // transaction限定。
        return addLeftJoin("shops", qualify("transactions", "shop_id"), qualify("shops", "id"));
    }


    public QueryBuilder joinCategories() {
        // transaction限定
        if (!entityClass.equals(Transaction.class)) {
            throw new IllegalStateException();
        }
        // Transactions whose category_id matches no category drop out of the result.
        innerJoin("categories", qualify("transactions", "category_id"), qualify("categories", "id"));
        return this;
    }

    public QueryBuilder joinReceipts() {
        // transaction限定
        if (!entityClass.equals(Transaction.class)) {
            throw new IllegalStateException();
        }
        // Transactions without a matching receipt drop out of the result.
        innerJoin("receipts", qualify("transactions", "receipt_id"), qualify("receipts", "id"));
        return this;
    }

}
