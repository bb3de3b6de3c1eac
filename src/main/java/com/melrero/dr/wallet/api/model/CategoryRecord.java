/*
 * Maps a category entity to a synced record and back, keeping the color as a hex string and
 * converting it to an Android color int whenever it is written to the database or turned into an
 * entity. Update values flow through static SelectArg holders shared by all instances;
 * setArgValues fills them and setArgs binds them to columns.
 */
package com.melrero.dr.wallet.api.model;

import android.graphics.Color;

import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.ColorUtils;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

public class CategoryRecord extends SyncedModel<Category> {
    private static SelectArg nameArg = new SelectArg();
    private static SelectArg isExpenseArg = new SelectArg();
    private static SelectArg enableArg = new SelectArg();
    private static SelectArg iconCodeArg = new SelectArg();
    private static SelectArg sortArg = new SelectArg();
    private static SelectArg colorArg = new SelectArg();
    public String name;
    public Boolean is_expense;
    public Boolean enable;
    public String icon_code;
    public Integer sort;
    public String color;

    public CategoryRecord(Category c) {
        super(c);
        name = c.getName();
        is_expense = c.isExpense();
        enable = c.isEnable();
        icon_code = c.getIconCode();
        sort = c.getSort();
        color = ColorUtils.toHexColor(c.getColor());
    }

    /**
     * The field must hold hex digits without a leading '#', e.g. "FF0000" parses to opaque red; a
     * null or malformed value makes Color.parseColor throw IllegalArgumentException.
     */
    public int getColor() {
        return Color.parseColor("#" + color);
    }

    @Override
    public boolean setArgValues(UpdateBuilder<Category, ?> builder) {
        nameArg.setValue(name);
        isExpenseArg.setValue(is_expense);
        enableArg.setValue(enable);
        iconCodeArg.setValue(icon_code);
        sortArg.setValue(sort);
        colorArg.setValue(getColor());
        return true;
    }

    @Override
    public void setArgs(UpdateBuilder<Category, ?> builder) throws SQLException {
        builder.updateColumnValue("name", nameArg);
        builder.updateColumnValue("is_expense", isExpenseArg);
        builder.updateColumnValue("enable", enableArg);
        builder.updateColumnValue("icon_code", iconCodeArg);
        builder.updateColumnValue("sort", sortArg);
        builder.updateColumnValue("color", colorArg);
    }

    @Override
    public Category _toModel() {
        // A null icon code falls back to a fixed glyph and a null sort to 0; the other fields pass
        // through unchanged.
        return new Category(name, is_expense, enable,
                (icon_code != null) ? icon_code : IconGlyphs.codeToString(59633),
                (sort != null) ? sort : 0,
                getColor());
    }

}
