/*
 * Receipt record exchanged during sync and mapped to the database Receipt model. It follows the
 * same pattern as the other synced models. setArgs binds columns to shared static arguments,
 * setArgValues loads this instance's fields into them, and _toModel builds a new row that
 * SyncedModel.toModel then completes.
 */
package com.melrero.dr.wallet.api.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import java.util.Date;

public class Receipt extends SyncedModel<com.melrero.dr.wallet.db.model.Receipt> {
    public Integer status_id;
    /**
     * Marked to be read from JSON but not written. The constructor does not copy it from the
     * database row, so it stays null unless it is set later or filled by deserialization.
     */
    @Expose(deserialize = true, serialize = false)
    public Boolean has_image;
    public Date transacted_at;
    public Integer mobile_order_shop_id;
    public String note;

    private static SelectArg statusIdArg = new SelectArg();
    private static SelectArg hasImageArg = new SelectArg();
    private static SelectArg transactedAtArg = new SelectArg();
    private static SelectArg mobileOrderShopIdArg = new SelectArg();
    private static SelectArg noteArg = new SelectArg();

    public Receipt(com.melrero.dr.wallet.db.model.Receipt m) {
        super(m);
        this.status_id = m.getStatusId();
        this.transacted_at = m.getTransactedAt();
        this.mobile_order_shop_id = m.getMobileOrderShopId();
        this.note = m.getNote();
    }

    @Override
    public boolean setArgValues(UpdateBuilder<com.melrero.dr.wallet.db.model.Receipt, ?> builder) {
        statusIdArg.setValue(this.status_id);
        // has_image is written too, so an instance built from a database row sends null to that
        // column unless has_image was set first.
        hasImageArg.setValue(this.has_image);
        transactedAtArg.setValue(this.transacted_at);
        mobileOrderShopIdArg.setValue(this.mobile_order_shop_id);
        noteArg.setValue(this.note);
        return true;
    }

    @Override
    public void setArgs(UpdateBuilder<com.melrero.dr.wallet.db.model.Receipt, ?> builder) throws SQLException {

        builder.updateColumnValue("status_id", statusIdArg);
        builder.updateColumnValue("has_image", hasImageArg);
        builder.updateColumnValue("transacted_at", transactedAtArg);
        builder.updateColumnValue("mobile_order_shop_id", mobileOrderShopIdArg);
        builder.updateColumnValue("note", noteArg);
    }

    @Override
    public com.melrero.dr.wallet.db.model.Receipt _toModel() {
        // server_created is passed here, and toModel also sets it as the created time afterwards.
        return new com.melrero.dr.wallet.db.model.Receipt(has_image, transacted_at, status_id, server_created, mobile_order_shop_id, note);
    }
}
