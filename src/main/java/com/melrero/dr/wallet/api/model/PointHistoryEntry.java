/*
 * One point change with an amount, label and time; PointHistory wraps the list under points.
 */
package com.melrero.dr.wallet.api.model;

import java.util.Date;
import java.util.List;

public class PointHistoryEntry {
    public Integer amount;
    public String label;
    public Date created_at;

    public static class PointHistory {
        public List<PointHistoryEntry> points;
    }
}
