/*
 * Builds a fresh ledger for a test: one expense category, one account, and one receipt dated today
 * with the hour set to 12. The receipt holds two lines, 1200 and 300, which gives the 1500 expense
 * total the tests expect.
 */
package com.melrero.dr.wallet.ui;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;

import java.util.Calendar;

import com.melrero.dr.wallet.TestApp;
import java.util.Date;

/** A small ledger the analysis tests fill through the app's own models. */
class AnalysisData {
    final Calendar day = Calendar.getInstance();
    final Category food = new Category("食費", true, true, "a", 1, 0xff336699);
    final Account wallet = new Account("財布", 0, true);
    final Receipt receipt;
    final Transaction lunch;

    AnalysisData() throws Exception {
        // The reset comes first so that nothing stored by an earlier test adds to those sums.
        TestApp.reset();
        day.set(Calendar.HOUR_OF_DAY, 12);
        food.create();
        wallet.create();
        receipt = new Receipt(false, day.getTime(), 4, new Date(), null, null);
        receipt.create();
        lunch = new Transaction(1200, "弁当", receipt.getId(), null, food.getId(), wallet.getId());
        lunch.create();
        new Transaction(300, "お茶", receipt.getId(), null, food.getId(), wallet.getId()).create();
    }
}
