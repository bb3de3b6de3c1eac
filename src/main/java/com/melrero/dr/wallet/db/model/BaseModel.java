/*
 * Provides the shared persistence base for the app's ORMLite entities: a generated id, a unique
 * guid, deleted and synced flags, and creation and update timestamps. Subclasses inherit save,
 * create, update and softDelete. Each of these goes through EntityRepository.forClass for the
 * runtime class, so one repository per concrete model handles its rows. Identity for equals and
 * hashCode rests on the id alone, and each subclass reports whether it is valid through
 * getValidationErrorStringResId.
 */
package com.melrero.dr.wallet.db.model;

import app.db.EntityRepository;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseModel implements Serializable {

    @DatabaseField(generatedId = true)
    protected Integer id;
    @DatabaseField(uniqueIndex = true)
    protected Integer guid = null;
    @DatabaseField(columnName = "is_deleted", index = true)
    protected boolean isDeleted = false;
    @DatabaseField(columnName = "is_synced", index = true)
    protected boolean isSynced = false;
    @DatabaseField(dataType = DataType.DATE_LONG, canBeNull = true, columnName = "created_at")
    protected Date createdAt;
    @DatabaseField(dataType = DataType.DATE_LONG, canBeNull = true, columnName = "updated_at")
    protected Date updatedAt;

    /**
     * Returns a string resource id for the first validation failure, or 0 when the model is valid,
     * as the subclasses here implement it.
     */
    abstract public int getValidationErrorStringResId();

    /**
     * Copies only the base columns; the target's subclass fields keep their own values.
     */
    public void copy(BaseModel model) {
        this.id = model.getId();
        this.guid = model.getGuId();
        this.isDeleted = model.isDeleted;
        this.isSynced = model.isSynced;
        this.createdAt = model.createdAt;
        this.updatedAt = model.updatedAt;
    }

    public boolean create() {
        Class<? extends BaseModel> clazz = this.getClass();
        return EntityRepository.forClass(clazz).save(this);
    }

    public void deleteFromCache() {
        Class<? extends BaseModel> clazz = this.getClass();
        EntityRepository.forClass(clazz).invalidate(id);
    }

    /**
     * Compares ids only. Two unsaved models, both with a null id, are equal. A Category and a
     * Receipt that both have id 5 are also equal, since the check is instanceof BaseModel.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BaseModel)) return false;

        BaseModel that = (BaseModel) other;

        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;

        return true;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Integer getGuId() {
        return guid;
    }

    public Integer getId() {
        return id;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isSynced() {
        return isSynced;
    }

    /**
     * A null id means the row was never inserted, so the call goes to create; otherwise it goes to
     * update.
     */
    public boolean save() {
        return (id == null) ? create() : update();
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setGuId(Integer guId) {
        this.guid = guId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Without a guid, the row is removed through the repository. With a guid, the cache entry is
     * dropped and the row is kept, flagged deleted and unsynced, then written by update.
     */
    public boolean softDelete() {
        String log = getClass().getSimpleName() + "::" + getId();
        if (this.guid == null) {
            this.isDeleted = true;
            return EntityRepository.forClass(this.getClass()).remove(this);

        } else {
            EntityRepository.forClass(this.getClass()).invalidate(this.id);

            this.isDeleted = true;
            this.isSynced = false;
        return update();
        }
    }

    @Override
    public String toString() {
        return "DrWalletModel{" +
                "id=" + id +
                ", guid=" + guid +
                ", isDeleted=" + isDeleted +
                ", isSynced=" + isSynced +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }

    public boolean update() {
        Class<? extends BaseModel> clazz = this.getClass();
        return EntityRepository.forClass(clazz).update(this);
    }
}
