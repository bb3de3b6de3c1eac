/*
 * Turns a balance difference into one saved receipt. The sign picks the expense or income side and
 * its category, the magnitude becomes the amount, and the creation time is the moment of saving.
 */
package ledger;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.ReceiptBuilder;

import java.util.Date;

/**
 * Records a balance difference as an entry of the account: a negative difference is an expense,
 * a positive one an income, both in the side's uncategorised category (else its top category).
 */
public class BalanceAdjuster {

    public static int add(int difference, String name, Date date, Account account) {
        // Example: -500 is an expense of 500, while 0 counts as income with an amount of 0.
        boolean isExpense = difference < 0;
        Category category = Category.findByName("未分類", isExpense);
        if (category == null) {
            category = Category.getTop(isExpense);
        }
        return new ReceiptBuilder().setAccount(account).setCategory(category).setAmount(Math.abs(difference))
                .setName(name).setTransactedAt(date).setCreatedAt(new Date()).save();
    }
}
