/*
 * Base for models sent and received during sync. Subclasses copy a database row in, write their
 * columns through an update builder, and build a new row in _toModel, which toModel then completes
 * with the shared fields.
 */
package com.melrero.dr.wallet.api.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Date;

public abstract class SyncedModel<D extends com.melrero.dr.wallet.db.model.BaseModel> {
    public Integer id;
    public Integer guid;
    public boolean is_deleted;

    /**
     * Sent to the server but never read back, and toModel does not copy it onto the row.
     */
    @Expose(deserialize = false, serialize = true)
    public Date updated;

    @Expose(deserialize = true, serialize = false)
    public Date server_created;

    abstract public boolean setArgValues(UpdateBuilder<D, ?> ub);

    abstract public void setArgs(UpdateBuilder<D, ?> ub) throws SQLException;

    /**
     * A null row leaves id, guid and updated null and is_deleted false.
     */
    public SyncedModel(D m) {
        if (null == m) {
            return;
        }
        this.id = m.getId();
        this.guid = m.getGuId();
        this.is_deleted = m.isDeleted();
        this.updated = m.getUpdatedAt();
    }

    abstract public D _toModel();

    /**
     * Fills the shared fields after the subclass builds the row, and marks the row as synced. A
     * null from _toModel is returned as is.
     */
    public D toModel() {
        D m = _toModel();
        if (null != m) {
            m.setId(this.id);
            m.setGuId(this.guid);
            m.setDeleted(this.is_deleted);
            m.setSynced(true);
            m.setCreatedAt(this.server_created);
        }
        return m;
    }
}
