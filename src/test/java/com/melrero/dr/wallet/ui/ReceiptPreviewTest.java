/*
 * Drives the receipt preview screen over the shared ledger. It covers excluding a line, moving
 * every line or a single line to another category through the picker, deleting an unsynced
 * receipt, and sending a mistake report that the StubServer records. A last test checks that the
 * analysis screen opens on the month its calendar extra names. Helpers open the screen on the
 * ledger's receipt, confirm the latest dialog and tap a category cell.
 */
package com.melrero.dr.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.view.MotionEvent;
import android.widget.TextView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.AuthToken;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.ui.fragment.AnalyzeRootFragment;
import com.melrero.dr.wallet.ui.fragment.ReceiptPreviewFragment;
import com.melrero.dr.wallet.ui.view.CategoryPicker;
import com.melrero.dr.wallet.util.DateRange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import app.receipt.ReceiptTransfer;
import de.greenrobot.event.EventBus;
import events.AccountChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPreviewTest extends BackendTest {
    @Before
    public void runTasksInline() {
        // AsyncTask work runs on the calling thread, so the page's loads and saves finish before
        // the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ReceiptPreviewFragment open(AnalysisData data) {
        // The transfer names the receipt's id and its date.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptPreviewActivity.class)
                .putExtra("receipt_transfer", new ReceiptTransfer(data.receipt.getId(), true, data.day.getTime()));
        ReceiptPreviewActivity activity = Robolectric.buildActivity(ReceiptPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (ReceiptPreviewFragment) activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
    }

    /**
     * Presses the positive button of the latest dialog, then idles so that the work its handler
     * posts lands.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Category drinks() {
        // A second expense category to move lines into.
        Category drinks = new Category("飲料", true, true, "b", 2, 0xff996633);
        drinks.create();
        return drinks;
    }

    /** Taps the category's cell of the open picker. */
    private static void pick(Category category) {
        CategoryPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.cp_picker);
        int index = picker.categories.indexOf(category), w = picker.getWidth() / picker.columns;
        // w is the width of one cell, and x is the centre of the category's column; for example,
        // index 5 with 4 columns gives x = w + w/2.
        float x = w * (index % picker.columns) + w / 2f, y = picker.getHeight() / 2f;
        // A down and an up at the same point are read as a tap on that cell.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void excludeFromTotals() throws Exception {
        AnalysisData data = new AnalysisData();
        ReceiptPreviewFragment page = open(data);
        // The ledger's two lines make up one adapter item.
        assertEquals(1, page.adapter.getItemCount());
        page.excludeTransaction(data.lunch);
        confirm();
        // The flag is read back from storage, not from the lunch object in memory.
        assertTrue(Transaction.find(data.lunch.getId()).isExcludedFromSummary());
    }

    @Test
    public void changeCategoryMovesEveryLineOfTheReceipt() throws Exception {
        AnalysisData data = new AnalysisData();
        Category drinks = drinks();
        ReceiptPreviewFragment page = open(data);
        page.changeReceiptCategory(data.receipt);
        // A sync ending while the picker is open refreshes it
        EventBus.getDefault().post(new AccountChangedEvent(SyncManager.SyncStatus.SUCCESS));
        ShadowLooper.idleMainLooper();
        // The pick comes after the reload that the sync posted, so the drinks cell must still be
        // found.
        pick(drinks);
        // Re-reading the receipt confirms that both lines, not just the first, were saved with the
        // new category.
        List<Transaction> lines = Receipt.find(data.receipt.getId()).getTransactions();
        assertEquals(2, lines.size());
        for (Transaction line : lines) {
            assertEquals(drinks.getId(), line.getCategoryId());
        }
    }

    @Test
    public void aLineCategoryChangedFromItsIconRedrawsTheRow() throws Exception {
        AnalysisData data = new AnalysisData();
        Category drinks = drinks();
        ReceiptPreviewFragment page = open(data);
        // The list is laid out by hand so that position 0 has a view holder to click.
        page.recyclerView.layout(0, 0, 480, 2000);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_icon).performClick();
        ShadowLooper.idleMainLooper();
        pick(drinks);
        // A second layout binds the changed row before it is read.
        page.recyclerView.layout(0, 0, 480, 2000);
        View row = page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("飲料", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void deleteReceiptDropsItsRow() throws Exception {
        AnalysisData data = new AnalysisData();
        ReceiptPreviewFragment page = open(data);
        page.deleteReceipt(data.receipt);
        confirm();
        // Never synced (no guid), so the row is removed outright.
        assertNull(Receipt.find(data.receipt.getId()));
        // The adapter drops the deleted receipt's row without the screen being reopened.
        assertEquals(0, page.adapter.getItemCount());
    }

    @Test
    public void mistakeReportReachesTheServer() throws Exception {
        // The trial login gives the user id under which the server later stores the report.
        AuthToken user = DrWalletApi.getService().trialLogin();
        UserSession.initializeTrialUser(user.auth_token, user.id, user.trial_token);
        AnalysisData data = new AnalysisData();
        // The sync gives the receipt its guid, which the report sends as receipt_id.
        SyncManager.startSync(null);
        // The receipt is re-read after the sync so this copy carries the guid.
        Receipt synced = Receipt.find(data.receipt.getId());
        ReceiptPreviewFragment page = open(data);
        page.sendMistakeReport(synced);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The item click at index 1 picks the choice recorded as mistake_total, and confirming
        // closes that dialog.
        confirm();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) detail.findViewById(R.id.dti_text)).setText("合計が違う");
        detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send is asynchronous; the toast is the sign that it returned.
        await(() -> "送信されました".equals(ShadowToast.getTextOfLatestToast()));
        // The StubServer keeps per-user records in static state, which is read by reflection
        // because the class is referred to only by name.
        Map<Integer, ?> users = ReflectionHelpers.getStaticField(Class.forName("stub.server.State"), "users");
        JsonObject sent = ReflectionHelpers.<List<JsonObject>>getField(users.get(user.id), "mistakes").get(0);
        assertEquals(synced.getGuId().intValue(), sent.get("receipt_id").getAsInt());
        assertTrue(sent.get("mistake_total").getAsBoolean());
        assertEquals("合計が違う", sent.get("detail").getAsString());
    }

    @Test
    public void analysisOpensOnTheMonthOfItsCalendarExtra() throws Exception {
        AnalysisData data = new AnalysisData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalyzeActivity.class).putExtra("calendar", data.day);
        AnalyzeActivity activity = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup().get();
        AnalyzeRootFragment root = (AnalyzeRootFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The pager's item index equals the day's monthly row index as DateRange.indexOf counts
        // it.
        assertEquals(DateRange.indexOf(data.day, DateRange.MONTHLY), root.viewPager.getCurrentItem());
        assertTrue(root.pagerAdapter.getItem(root.viewPager.getCurrentItem()).getRange().contains(data.day));
    }
}
