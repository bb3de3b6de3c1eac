/*
 * Goal record exchanged during sync and converted to and from the database Goal model. The
 * constructor copies a database row and turns its integer color into a hex string; _toModel builds
 * a new row and parses the color back. setArgs binds each column to a shared static argument, and
 * setArgValues loads this instance's values into those arguments before an update runs.
 */
package com.melrero.dr.wallet.api.model;

import android.graphics.Color;

import com.melrero.dr.wallet.util.ColorUtils;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import java.util.Date;

public class Goal extends SyncedModel<com.melrero.dr.wallet.db.model.Goal> {
    public String title;
    public String note;
    public Date ended_at;
    public Integer amount;
    /**
     * Hex color text without a leading #, as produced by ColorUtils.toHexColor. getColor adds the
     * # before parsing.
     */
    public String color;
    public Integer status_id;
    /**
     * These six arguments are static, so every Goal shares them. An update built with setArgs
     * writes whatever values the most recent setArgValues call stored.
     */
    private static SelectArg titleArg = new SelectArg();
    private static SelectArg noteArg = new SelectArg();
    private static SelectArg endedAtArg = new SelectArg();
    private static SelectArg amountArg = new SelectArg();
    private static SelectArg colorArg = new SelectArg();
    private static SelectArg statusIdArg = new SelectArg();

    public Goal(com.melrero.dr.wallet.db.model.Goal m) {
        super(m);
        this.title = m.getTitle();
        this.note = m.getNote();
        this.ended_at = m.getEndedAt();
        this.amount = m.getAmount();
        this.color = ColorUtils.toHexColor(m.getColor());
        this.status_id = m.getStatusId();
    }

    /**
     * Color.parseColor throws IllegalArgumentException if color is null or not valid hex, and
     * setArgValues and _toModel then fail too.
     */
    public int getColor() {
        return Color.parseColor("#" + this.color);
    }

    @Override
    public boolean setArgValues(UpdateBuilder<com.melrero.dr.wallet.db.model.Goal, ?> builder) {
        titleArg.setValue(this.title);
        noteArg.setValue(this.note);
        endedAtArg.setValue(this.ended_at);
        amountArg.setValue(this.amount);
        colorArg.setValue(this.getColor());
        statusIdArg.setValue(this.status_id);
        return true;
    }

    @Override
    public void setArgs(UpdateBuilder<com.melrero.dr.wallet.db.model.Goal, ?> builder) throws SQLException {

        builder.updateColumnValue("title", titleArg);
        builder.updateColumnValue("note", noteArg);
        builder.updateColumnValue("ended_at", endedAtArg);
        builder.updateColumnValue("amount", amountArg);
        builder.updateColumnValue("color", colorArg);
        builder.updateColumnValue("status_id", statusIdArg);
    }

    @Override
    public com.melrero.dr.wallet.db.model.Goal _toModel() {
        com.melrero.dr.wallet.db.model.Goal m = new com.melrero.dr.wallet.db.model.Goal();
        m.setTitle(this.title);
        m.setNote(this.note);
        m.setEndedAt(this.ended_at);
        m.setAmount(this.amount);
        m.setColor(this.getColor());
        m.setStatusId(this.status_id);
        return m;
    }
}
