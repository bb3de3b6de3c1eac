/*
 * Exercises the entry screen end to end against the stub server. Tests open InputActivity or its
 * edit subclass with intent extras, choose a pager tab, type on the calculator keyboard and tap
 * category cells and dialogs. They then press the done key and read back what was stored through
 * EntityRepository. Page 0 holds income, page 1 expense and page 2 transfer, as the tests use
 * them. Each helper idles the main looper so posted work and fragment changes settle before the
 * next step.
 */
package com.melrero.dr.wallet.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.ui.TabPagerAdapter;
import app.db.EntityRepository;
import app.dialog.ShopPickerDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.TransactionEditActivity;
import com.melrero.dr.wallet.ui.fragment.ReceiptInputFragment;
import com.melrero.dr.wallet.ui.view.CategoryPicker;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.ReceiptBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

public class InputActivityTest extends EntryTestBase {

    private static <A extends InputActivity> A open(Class<A> cls, Intent intent) {
        // setClass fills in the component on the caller's intent, so its extras are kept. setup
        // drives the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Each string is sent as a single key, so multi-character keys such as "12" or "00" can be
     * typed in one call.
     */
    private static void type(InputActivity activity, String... keys) {
        for (String key : keys)
            activity.calculator.keyboard.input(key);
    }

    private static void done(InputActivity activity) {
        // The key at row 3, column 3 of the keyboard grid is the save key. Running its action
        // directly skips touch handling, and the idle lets the save and finish complete.
        activity.calculator.keyboard.keys[3][3].action.run();
        ShadowLooper.idleMainLooper();
    }

    private static ReceiptInputFragment form(InputActivity activity, int page) {
        // The looper is idled after switching pages so the page's fragment is attached before its
        // views are read.
        activity.pager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        return (ReceiptInputFragment) ((TabPagerAdapter) activity.pager.getAdapter()).getItem(page);
    }

    /** Taps the picker's cell of the category, as the user does. */
    private static void pick(ReceiptInputFragment form, String name) throws Exception {
        CategoryPicker picker = form.categoryPicker;
        // Both the category list and a laid-out height are needed, because the cell position is
        // computed from them.
        await(() -> picker.categories != null && picker.getHeight() > 0);
        // Scans for the named category's index; a name that is not listed runs past the end and
        // throws.
        int i = 0;
        while (!picker.categories.get(i).getName().equals(name)) i++;
        // Rows round up: 10 categories in 4 columns give (10 + 3) / 4 = 3 rows.
        int rows = (picker.categories.size() + picker.columns - 1) / picker.columns;
        // Targets the centre of cell i. For example, with 4 columns, i = 5 is column 1, row 1, so
        // x = 1.5 × width / 4 and y = 1.5 × height / rows.
        float x = (i % picker.columns + 0.5f) * picker.getWidth() / picker.columns, y = (i / picker.columns + 0.5f) * picker.getHeight() / rows;
        // A down followed by an up at the same point is dispatched as a tap, so the picker's own
        // touch handling makes the choice.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private static List<Receipt> receipts() {
        return EntityRepository.forClass(Receipt.class).findAll();
    }

    @Test
    public void expenseTypedAsFormulaIsSavedWithCategoryShopAndDate() throws Exception {
        // createDate takes a zero-based month, which is why the stored date read back below is one
        // month later than the literal suggests.
        Date day = CalendarUtils.createDate(2026, 2, 5).getTime();
        InputActivity activity = open(InputActivity.class, new Intent().putExtra("transacted_at", day));
        ReceiptInputFragment form = form(activity, 1);
        // "12" then "00" make 1200, and "3" then "00" make 300, so the formula is 1200+300×2. × is
        // applied first, giving 1200 + 600 = 1800, the amount checked below.
        type(activity, "12", "00", "+", "3", "00", "×", "2");
        pick(form, "食費");
        TextView store = form.getView().findViewById(R.id.store_text);
        store.performClick();
        ShadowLooper.idleMainLooper();
        // The shop dialog is read from ShopPickerDialog's static field once the click on the store
        // text has been processed.
        AlertDialog shops = ShopPickerDialog.dialog;
        ((EditText) shops.findViewById(R.id.text_input)).setText("コンビニ");
        shops.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("コンビニ", store.getText().toString());
        done(activity);

        // Index 0 is taken to be the receipt this test just saved.
        Receipt receipt = receipts().get(0);
        Transaction item = receipt.getTransactions().get(0);
        assertEquals("2026/03/05", CalendarUtils.formatDateValue(receipt.getTransactedAt(), 4));
        assertEquals(1800, item.getAmount());
        assertEquals(food.getId(), item.getCategoryId());
        assertEquals("コンビニ", item.getShop().getName());
        // A successful save closes the entry screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomeIsSavedWithItsCategory() throws Exception {
        // Here transacted_at is passed as a long, where the expense test passes a Date.
        InputActivity activity = open(InputActivity.class, new Intent().putExtra("transacted_at", System.currentTimeMillis()));
        // The category is picked before typing, the reverse of the expense test; the saved result
        // is the same.
        pick(form(activity, 0), "給与");
        type(activity, "5000");
        done(activity);
        Transaction item = receipts().get(0).getTransactions().get(0);
        assertEquals(5000, item.getAmount());
        assertEquals(salary.getId(), item.getCategoryId());
    }

    @Test
    public void transferIsSavedBetweenTwoAccounts() {
        InputActivity activity = open(InputActivity.class, new Intent());
        activity.pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ((EditText) ((TabPagerAdapter) activity.pager.getAdapter()).getItem(2).getView().findViewById(R.id.comment)).setText("家賃");
        // The transfer page's view is reached through the adapter without the cast to
        // ReceiptInputFragment that form makes.
        type(activity, "3000");
        done(activity);
        AccountTransfer transfer = EntityRepository.forClass(AccountTransfer.class).findAll().get(0);
        assertEquals(3000, transfer.getAmount());
        assertEquals("家賃", transfer.getNote());
        // No accounts are chosen, yet the saved transfer must still have distinct source and
        // target accounts.
        assertFalse(transfer.getFromAccountId().equals(transfer.getToAccountId()));
        // A transfer is stored only as an AccountTransfer, never as a receipt.
        assertTrue(receipts().isEmpty());
    }

    @Test
    public void transferWithoutAmountIsRefused() {
        InputActivity activity = open(InputActivity.class, new Intent());
        activity.pager.setCurrentItem(2);
        // No amount is typed, so done is refused: a toast appears, nothing is stored and the
        // activity stays open.
        done(activity);
        assertEquals(activity.getString(R.string.validation_account_transfer_amount_is_zero), ShadowToast.getTextOfLatestToast());
        assertTrue(EntityRepository.forClass(AccountTransfer.class).findAll().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void receiptIsEditedThenDeleted() {
        // The receipt is saved directly rather than through the UI, so the edit screen has one to
        // load.
        new ReceiptBuilder().setAccount(wallet).setCategory(food).setAmount(500).setShopName("本屋").setTransactedAt(new Date()).save();
        Intent edit = new Intent().putExtra("receipt_id", receipts().get(0).getId());
        InputActivity activity = open(TransactionEditActivity.class, edit);
        // clear empties the formula the edit screen loaded, so the typed 800 is not combined with
        // the old 500.
        activity.calculator.keyboard.clear();
        type(activity, "800");
        done(activity);
        Transaction item = receipts().get(0).getTransactions().get(0);
        assertEquals(800, item.getAmount());
        // Changing only the amount leaves the category as it was.
        assertEquals(food.getId(), item.getCategoryId());

        activity = open(TransactionEditActivity.class, edit);
        // The delete menu item removes the receipt and finishes the screen at once, with no
        // confirmation dialog to answer.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertTrue(receipts().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
