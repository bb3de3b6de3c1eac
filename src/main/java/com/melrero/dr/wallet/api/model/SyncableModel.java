/*
 * Base for models that provide their own save. It turns the update hooks into no-ops: setArgs does
 * nothing, setArgValues returns false and _toModel returns null.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.BaseModel;
import com.j256.ormlite.stmt.UpdateBuilder;

public abstract class SyncableModel extends SyncedModel {

    public SyncableModel(BaseModel m) {
        super(m);
    }

    public abstract void save();

    @Override
    public void setArgs(UpdateBuilder builder) {

    }

    @Override
    public boolean setArgValues(UpdateBuilder builder) {
        return false;
    }

    @Override
    public BaseModel _toModel() {
        return null;
    }
}
