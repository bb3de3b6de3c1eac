/*
 * Models a shop by name with an enable flag and a use counter. It offers lookups by name or id, a
 * find-or-create by name, and an expense total for a period. The column constants are
 * table-qualified for joined queries, which is how Category uses NAME.
 */
package com.melrero.dr.wallet.db.model;

import app.db.EntityRepository;
import app.db.QueryBuilder;
import com.melrero.dr.wallet.util.DateRange;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "shops")
public class Shop extends BaseModel {

    public static final String ID = "shops.id";
    public static final String NAME = "shops.name";
    public static final String ENABLE = "shops.enable";
    public static final String USED_COUNT = "shops.used_count";


    @DatabaseField
    private boolean enable = true;

    @DatabaseField(defaultValue = "0", columnName = "used_count")
    private Integer usedCount = 0;

    @DatabaseField(canBeNull = false, width = 64)
    private String name;

    public Shop() {}

    public static Shop find(String shopName) {
        return EntityRepository.forClass(Shop.class).findFirstByString(NAME, shopName);
    }

    /**
     * Looks up the first matching id. When there is none, a new shop with that name is saved,
     * starting enabled with usedCount 0.
     */
    public static Shop findOrCreateByName(String shopName) {
        Integer id = new QueryBuilder(Shop.class)
                .select("id")
                .whereStringEquals("name", shopName)
                .limit(1).queryFirstInt("Shop:findOrCreateByName");
        Shop shop;
        if (id != null) {
            shop = EntityRepository.forClass(Shop.class).findById(id);
        } else {
            shop = new Shop();
            shop.setName(shopName);
            shop.save();
        }
        return shop;
    }


    public String getName() {
        return name;
    }

    /**
     * Increments the count in memory, then writes the whole row with update.
     */
    public void incrementUsedCount() {
        usedCount += 1;
        update();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sums the amounts of non-deleted expense transactions at this shop, skipping those excluded
     * from summary, within the period on the receipts' transacted_at.
     */
    public Integer sumExpense(DateRange period) {
        QueryBuilder query = new QueryBuilder(Transaction.class)
                .select("sum(amount) as sum")
                .joinCategories()
                .joinReceipts()
                .whereBoolean("is_expense", true)
                .whereBool("transactions.is_deleted", false)
                .whereBool("is_excluded_from_summary", false)
                .whereEq("shop_id", id)
                .whereDateRange(period, "transacted_at");
        return query.queryScalarInt("shop#sumExpense");
    }

    public static Shop find(Integer id) {
        return EntityRepository.forClass(Shop.class).findById(id);
    }

    public Shop(String name, boolean enable) {
        this.name = name;
        this.enable = enable;
    }

    /**
     * No checks, so every shop passes validation.
     */
    @Override
    public int getValidationErrorStringResId() {
        return 0;
    }

}
