package com.melrero.dr.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.ui.fragment.AnalyzeRootFragment;
import com.melrero.dr.wallet.ui.fragment.ReceiptPreviewFragment;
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

import app.receipt.ReceiptTransfer;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPreviewTest {
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ReceiptPreviewFragment open(AnalysisData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptPreviewActivity.class)
                .putExtra("receipt_transfer", new ReceiptTransfer(data.receipt.getId(), true, data.day.getTime()));
        ReceiptPreviewActivity activity = Robolectric.buildActivity(ReceiptPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (ReceiptPreviewFragment) activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void excludeFromTotals() throws Exception {
        AnalysisData data = new AnalysisData();
        ReceiptPreviewFragment page = open(data);
        assertEquals(1, page.adapter.getItemCount());
        page.excludeTransaction(data.lunch);
        confirm();
        assertTrue(Transaction.find(data.lunch.getId()).isExcludedFromSummary());
    }

    @Test
    public void deleteReceiptDropsItsRow() throws Exception {
        AnalysisData data = new AnalysisData();
        ReceiptPreviewFragment page = open(data);
        page.deleteReceipt(data.receipt);
        confirm();
        // Never synced (no guid), so the row is removed outright.
        assertNull(Receipt.find(data.receipt.getId()));
        assertEquals(0, page.adapter.getItemCount());
    }

    @Test
    public void analysisOpensOnTheMonthOfItsCalendarExtra() throws Exception {
        AnalysisData data = new AnalysisData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalyzeActivity.class).putExtra("calendar", data.day);
        AnalyzeActivity activity = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup().get();
        AnalyzeRootFragment root = (AnalyzeRootFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(DateRange.indexOf(data.day, DateRange.MONTHLY), root.viewPager.getCurrentItem());
        assertTrue(root.pagerAdapter.getItem(root.viewPager.getCurrentItem()).getRange().contains(data.day));
    }
}
