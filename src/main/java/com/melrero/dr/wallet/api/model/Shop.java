/*
 * Shop record exchanged during sync, holding only a name besides the common synced fields.
 * _toModel looks up any existing local row with the same id so that row's enabled flag is kept.
 */
package com.melrero.dr.wallet.api.model;

import app.db.EntityRepository;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class Shop extends SyncedModel<com.melrero.dr.wallet.db.model.Shop> {
    public String name;
    private static SelectArg nameArg = new SelectArg();

    public Shop(com.melrero.dr.wallet.db.model.Shop m) {
        super(m);
        this.name = m.getName();
    }

    @Override
    public boolean setArgValues(UpdateBuilder<com.melrero.dr.wallet.db.model.Shop, ?> builder) {
        nameArg.setValue(this.name);
        return true;
    }

    @Override
    public void setArgs(UpdateBuilder<com.melrero.dr.wallet.db.model.Shop, ?> builder) throws SQLException {

        builder.updateColumnValue("name", nameArg);
    }

    @Override
    public com.melrero.dr.wallet.db.model.Shop _toModel() {
        // A null id skips the lookup, and a lookup that finds nothing also yields null.
        final com.melrero.dr.wallet.db.model.Shop savedShop = (this.id == null) ? null :
                EntityRepository.forClass(com.melrero.dr.wallet.db.model.Shop.class).findById(this.id);
        // New or unknown shops are enabled. An existing row keeps its own flag, so a disabled shop
        // with id 5 stays disabled after sync.
        return new com.melrero.dr.wallet.db.model.Shop(this.name, savedShop == null || savedShop.isEnable());
    }
}
