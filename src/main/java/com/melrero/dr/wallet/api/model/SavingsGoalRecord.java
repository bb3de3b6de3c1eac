/*
 * Builds a savings goal record from a goal entity, turning its color into a hex string, with the
 * funded amount supplied by the caller rather than read from the goal.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.util.ColorUtils;

import java.util.Date;

public class SavingsGoalRecord {
    public String title;
    public String note;
    public Date ended_at;
    public Integer amount;
    public String color;
    public String icon_code;
    public Integer fund;

    public SavingsGoalRecord(Goal g, Integer fund) {
        title = g.getTitle();
        note = g.getNote();
        ended_at = g.getEndedAt();
        amount = g.getAmount();
        color = ColorUtils.toHexColor(g.getColor());
        this.fund = fund;
    }
}
