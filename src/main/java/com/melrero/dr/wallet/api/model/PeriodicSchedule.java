/*
 * A recurring transaction schedule made of transactions and a receipt part. A new instance holds
 * one empty transaction and a receipt with defaults. The setters fill these from Account and
 * Category entities, and getValidationErrorStringResId checks the result. Every method here reads
 * or writes only the first transaction.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.CalendarUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeriodicSchedule implements Serializable {
    public Integer id;
    public String type = "monthly";
    public Integer interval;
    public List<ScheduleTransaction> transactions;
    public ScheduleReceipt receipt;

    public static class ScheduleTransaction implements Serializable {
        public String name;
        public Integer amount;
        public Integer category_id;
    }

    public static class ScheduleReceipt implements Serializable {
        public Integer account_id;
        public String shop_name;
        public Date base_time;
        public Date till_when;
    }

    /**
     * Defaults are a monthly type, interval 1, base time now and an end 30 days from today. The
     * single transaction exists so that transactions.get(0) never fails on a new instance.
     */
    public PeriodicSchedule() {
        transactions = new ArrayList<>();
        transactions.add(new ScheduleTransaction());
        receipt = new ScheduleReceipt();
        receipt.till_when = CalendarUtils.daysFromToday(30).getTime();
        receipt.base_time = new Date();
        interval = 1;
    }

    /**
     * Returns the ID of an error message or 0 if there's no error.
     */
    public int getValidationErrorStringResId() {
        // The checks run in the order category, account, amount, and the first failure wins. For
        // example, with no category and no amount the category error is returned.
        ScheduleTransaction st = transactions.get(0);
        if (st.category_id == null)
            return R.string.schedule_error_category_not_set;
        if (receipt.account_id == null)
            return R.string.schedule_error_account_not_set;
        // A null or zero amount counts as not set.
        if (st.amount == null || st.amount == 0)
            return R.string.schedule_error_amount_not_set;
        return 0;
    }

    public void setReceiptData(Date baseTime, String shopName, Account account) {
        receipt.base_time = baseTime;
        receipt.shop_name = shopName;
        // A null account keeps any earlier account_id. For a given account, its guid is stored
        // instead of its local id.
        if (account != null) {
            receipt.account_id = account.getGuId();
        }
    }

    public void setTransactionData(String name, Integer amount, Category category) {
        ScheduleTransaction st = transactions.get(0);
        st.name = name;
        st.amount = amount;
        // A null category likewise keeps the previous category_id, and a given category stores its
        // guid.
        if (category != null) {
            st.category_id = category.getGuId();
        }
    }

    public void setInterval(Integer i) {
        interval = i;
    }

    public void setTillWhen(Date till) {
        receipt.till_when = till;
    }

    public static class ScheduleList {
        public List<PeriodicSchedule> periodic_schedules;
    }
}
