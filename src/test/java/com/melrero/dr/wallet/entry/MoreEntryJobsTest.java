/*
 * Robolectric tests of several entry jobs. They build on a base class that supplies the wallet and
 * food fixtures and await. The jobs are: picking a mobile-order shop fetched from the server and
 * saving an expense with it; the shop picker surviving a recreation and a failed fetch after the
 * activity stops; creating a template and then entering from it; creating and deleting a periodic
 * schedule; applying a pending category to similar items, undoing it and applying it again; and
 * categorizing an item whose category a sync removed. The static helpers open activities, type and
 * save amounts, and read the newest receipt. Steps idle the main looper so posted work finishes
 * before the assertions read state.
 */
package com.melrero.dr.wallet.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.db.DatabaseHelper;
import app.db.EntityRepository;
import app.dialog.MobileOrderShopPickerDialog;
import app.receipt.ItemBase;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.SyncManagerTest;
import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.api.model.ShopNode;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Template;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.CategorizeUnknownActivity;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.MobileOrderCreateActivity;
import com.melrero.dr.wallet.ui.activity.PendingInputActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.ui.activity.ScheduleActivity;
import com.melrero.dr.wallet.ui.activity.TemplateActivity;
import com.melrero.dr.wallet.ui.fragment.PendingInputFragment;
import com.melrero.dr.wallet.ui.fragment.ReceiptInputFragment;
import com.melrero.dr.wallet.ui.fragment.ReceiptPreviewFragment;
import com.melrero.dr.wallet.ui.fragment.TemplateFragment;
import com.melrero.dr.wallet.ui.view.CategoryPicker;
import com.melrero.dr.wallet.util.ReceiptBuilder;
import com.melrero.dr.wallet.util.TransactionSelectionHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.server.StubServer;

public class MoreEntryJobsTest extends EntryTestBase {

    /**
     * Sets the intent's component to cls against the test application, so callers can pass either
     * a bare Intent or one taken from getNextStartedActivity. Then setup drives the activity
     * through create, start and resume before it is returned.
     */
    public static <A extends FragmentActivity> A open(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Feeds the digits to the calculator keyboard, then runs the action of key [3][3], the key the
     * tests use to save. The main looper is idled so the save's posted work runs before the caller
     * reads the database.
     */
    public static void typeAndSave(InputActivity activity, String amount) {
        activity.calculator.keyboard.input(amount);
        activity.calculator.keyboard.keys[3][3].action.run();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casts the first fragment of the activity's manager, so it only works while the
     * ReceiptInputFragment is the first fragment added.
     */
    private static ReceiptInputFragment input(InputActivity activity) {
        return (ReceiptInputFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Treats the last receipt returned by findAll as the newest. On an empty table, get(-1)
     * throws.
     */
    private static Receipt lastReceipt() {
        List<Receipt> receipts = EntityRepository.forClass(Receipt.class).findAll();
        return receipts.get(receipts.size() - 1);
    }

    /**
     * Each call saves a separate 400 receipt in wallet under food and returns that receipt's only
     * transaction. Two calls give two receipts with matching items.
     */
    private Transaction coffee() {
        new ReceiptBuilder().setAccount(wallet).setCategory(food).setAmount(400).setName("コーヒー").setTransactedAt(new Date()).save();
        return lastReceipt().getTransactions().get(0);
    }

    @Test
    public void mobileOrderExpenseTakesItsShopFromTheServer() throws Exception {
        MobileOrderCreateActivity activity = open(MobileOrderCreateActivity.class, new Intent());
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.store_text).performClick();
        ShadowLooper.idleMainLooper();
        MobileOrderShopPickerDialog picker = (MobileOrderShopPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("MobileOrderPicker");
        // The adapter is filled only by a successful onResume fetch with at least one named item,
        // so this wait covers the network round trip.
        await(() -> picker.adapter.items.size() > 0);
        // The first top-level item is a Group and its first child a Shop. This matches the nested
        // shape that toShopModel builds from the server's response.
        ShopNode.Shop shop = (ShopNode.Shop) ((ShopNode.Group) picker.adapter.items.get(0)).getShops().get(0);
        // Calls the adapter's listener directly, the same Function1 a row tap would call.
        // onShopSelected reports the shop to the activity and dismisses the picker.
        picker.adapter.listener.invoke(shop);
        // Sets the category through the picker's listener, as a tap in the category picker would,
        // before the amount is saved.
        input(activity).categoryPicker.pickListener.onCategoryPicked(food, false);
        assertEquals(shop.getName(), ((TextView) activity.findViewById(R.id.store_text)).getText().toString());
        typeAndSave(activity, "650");

        Receipt receipt = lastReceipt();
        // The shop's id is kept on the receipt as its mobile-order shop id, and the saved line's
        // shop carries the same name.
        assertEquals(Integer.valueOf(shop.getId()), receipt.getMobileOrderShopId());
        assertEquals(shop.getName(), receipt.getTransactions().get(0).getShop().getName());
    }

    @Test
    public void shopPickerOutlivesATurnAndAFailedListInTheBackground() throws Exception {
        ActivityController<MobileOrderCreateActivity> order = Robolectric.buildActivity(MobileOrderCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileOrderCreateActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        order.get().findViewById(R.id.store_text).performClick();
        ShadowLooper.idleMainLooper();
        // Turned, the picker has no shop field to report to: it closes, and the field opens a new one.
        order.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(order.get().getSupportFragmentManager().findFragmentByTag("MobileOrderPicker"));
        // The list fails once the app has gone to the background.
        StubServer.stop();
        // show finds no fragment with the tag after the dismissal, so this click adds a new
        // picker.
        order.get().findViewById(R.id.store_text).performClick();
        // Attaches the picker right away so that its onResume starts the fetch while the activity
        // is still resumed.
        order.get().getSupportFragmentManager().executePendingTransactions();
        // After saveInstanceState the manager's state is saved. The failure callback therefore
        // relies on dismissAllowingStateLoss, which does not throw in that state.
        order.pause().saveInstanceState(new Bundle()).stop();
        // Passes once the failure toast appears after the activity has stopped, with no crash
        // along the way.
        await(() -> "店名リストの取得に失敗しました。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void templateIsCreatedThenUsedForAnEntry() throws Exception {
        TemplateActivity templates = open(TemplateActivity.class, new Intent());
        TemplateFragment fragment = (TemplateFragment) templates.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits until the fragment's adapter holds an ArrayList of transactions before the
        // template is added.
        await(() -> fragment.adapter.transactions instanceof ArrayList);
        Template template = new Template();
        template.setAmount(480);
        template.setCategoryId(food.getId());
        template.setShopName("パン屋");
        template.setTransactionName("食パン");
        // persist stores the template and the idle lets the list rebind, so it shows exactly one
        // row. Clicking that row starts InputActivity with the template.
        fragment.persist(template);
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragment.adapter.getItemCount());
        fragment.recyclerView.getChildAt(0).performClick();

        InputActivity input = open(InputActivity.class, shadowOf(templates).getNextStartedActivity());
        // Nothing is typed: saving right away keeps the template's 480 amount, its category, shop
        // and name. The receipt is read with no idle in between.
        input.calculator.keyboard.keys[3][3].action.run();
        Transaction item = lastReceipt().getTransactions().get(0);
        assertEquals(480, item.getAmount());
        assertEquals(food.getId(), item.getCategoryId());
        assertEquals("パン屋", item.getShop().getName());
        assertEquals("食パン", item.getName());
    }

    @Test
    public void scheduleIsCreatedAndDeletedOnTheServer() throws Exception {
        // The periodic_schedule extra gives the input pager two pages instead of the usual set.
        InputActivity input = open(InputActivity.class, new Intent().putExtra("periodic_schedule", new PeriodicSchedule()));
        assertEquals(2, input.pager.getAdapter().getCount());
        input.editor.setCategory(food);
        typeAndSave(input, "1000");
        // The activity finishes only once the save, including the server call for the schedule, is
        // done.
        await(input::isFinishing);

        ScheduleActivity schedules = open(ScheduleActivity.class, new Intent());
        await(() -> schedules.adapter.getItemCount() == 1);
        // onDelete opens a confirmation. Only its positive button deletes, and the count reaches
        // zero after the server answers.
        schedules.adapter.listener.onDelete(schedules.adapter.receipts.get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> schedules.adapter.getItemCount() == 0);
    }

    @Test
    public void pendingCategoryIsAppliedToSimilarItemsAndUndone() throws Exception {
        Category cafe = new Category("カフェ", true, true, "c", 2, Color.GREEN);
        cafe.save();
        // Two separate receipts, each with one coffee item, so the second counts as similar to the
        // first.
        Transaction first = coffee(), second = coffee();
        // Pending ids are set by hand, starting at 1, one CATEGORIZE entry for each transaction,
        // written straight through the DAO.
        int id = 1;
        for (Transaction t : new Transaction[]{first, second}) {
            PendingInput pending = new PendingInput();
            pending.setId(id++);
            pending.setType(PendingInput.PendingInputType.CATEGORIZE);
            pending.setTransactionId(t.getId());
            pending.setAccountId(wallet.getId());
            DatabaseHelper.getInstance().getDao(PendingInput.class).create(pending);
        }
        PendingInputActivity activity = open(PendingInputActivity.class, new Intent());
        PendingInputFragment fragment = (PendingInputFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> fragment.adapter.getItemCount() == 2);

        ItemBase item = fragment.adapter.getItem(0);
        TransactionSelectionHandler.PendingAction action = new TransactionSelectionHandler.PendingAction(0, cafe);
        // Choosing cafe for the first item opens a confirmation. Its positive button applies the
        // choice to the similar item as well, so both rows leave the list.
        fragment.batchApplier.selectItem(item, action);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, fragment.adapter.getItemCount());
        ShadowLooper.idleMainLooper();
        // The snackbar's action undoes the batch: both rows return and the first item keeps food.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals(food.getId(), Transaction.find(first.getId()).getCategoryId());

        fragment.batchApplier.selectItem(fragment.adapter.getItem(0), action);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The second round is committed by applySelection, so both transactions end with cafe.
        fragment.batchApplier.applySelection();
        assertEquals(cafe.getId(), Transaction.find(first.getId()).getCategoryId());
        assertEquals(cafe.getId(), Transaction.find(second.getId()).getCategoryId());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void anItemOfASyncedReceiptWithoutItsCategoryGetsThePickedOne() throws Exception {
        Category daily = new Category("日用品", true, true, "c", 2, Color.GREEN);
        daily.save();
        Transaction coffee = coffee();
        // A second line on the coffee receipt under the daily category, which will be deleted
        // later.
        Transaction item = new Transaction(200, "洗剤", coffee.getReceiptId(), null, daily.getId(), wallet.getId());
        item.save();
        assertEquals(SyncManager.SyncStatus.SUCCESS, SyncManagerTest.sync());
        // Its category deleted (as on another install): the sync removes it, the item stays.
        Category.find(daily.getId()).softDelete();
        // The second sync drops the soft-deleted category, and the item is kept with a null
        // category.
        assertEquals(SyncManager.SyncStatus.SUCCESS, SyncManagerTest.sync());
        assertNull(Transaction.find(item.getId()).getCategory());

        // Home's recent receipts, the receipt, then the item.
        MainActivity main = open(MainActivity.class, new Intent());
        await(() -> main.findViewById(R.id.receipt_container) != null);
        ((ViewGroup) main.findViewById(R.id.receipt_container)).getChildAt(0).performClick();
        // The started intent from the home row opens the preview on that receipt.
        ReceiptPreviewActivity preview = open(ReceiptPreviewActivity.class, shadowOf(main).getNextStartedActivity());
        // The page is the fragment at the pager's current position, whose card lists the receipt's
        // two lines.
        ReceiptPreviewFragment page = (ReceiptPreviewFragment) preview.pagerAdapter.getItem(preview.viewPager.getCurrentItem());
        // The card binds its lines once the receipt has loaded in the background.
        await(() -> page.recyclerView.getChildCount() == 1
                && ((ViewGroup) page.recyclerView.getChildAt(0).findViewById(R.id.transaction_container)).getChildCount() == 2);
        ViewGroup lines = page.recyclerView.getChildAt(0).findViewById(R.id.transaction_container);
        // Index 1 is the detergent line. It shows the label for an item with no category.
        assertEquals("未分類", ((TextView) lines.getChildAt(1).findViewById(R.id.category_name)).getText().toString());
        lines.getChildAt(1).performClick();

        // Clicking that line opens CategorizeUnknownActivity. Picking food there saves the
        // category at once and finishes the activity.
        CategorizeUnknownActivity activity = open(CategorizeUnknownActivity.class, shadowOf(preview).getNextStartedActivity());
        activity.findViewById(R.id.viewSelectCategory).performClick();
        CategoryPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.cp_picker);
        picker.pickListener.onCategoryPicked(food, false);
        assertEquals(food.getId(), Transaction.find(item.getId()).getCategoryId());
        assertTrue(activity.isFinishing());
    }
}
