/*
 * Records one expense and one income in the current period, places a BalanceWidget and checks its
 * income, expense and net totals, the colour of its pie, and that its report button opens
 * AnalyzeActivity.
 */
package com.melrero.dr.wallet.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pie is drawn into a bitmap
public class BalanceWidgetTest {
    @Before
    public void startAsANewProcess() throws Exception {
        TestApp.reset();
    }

    /**
     * Reads a widget TextView by id; a missing id or a view that is not a TextView fails the test
     * with an exception.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThisPeriodsBalanceAndPieAndOpensTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The last argument is the colour that is checked on the pie below; the totals show that
        // food counts as the expense and salary as the income.
        Category food = new Category("食費", true, true, "a", 1, 0xff336699);
        Category salary = new Category("給与", false, true, "b", 1, 0xff993366);
        Account wallet = new Account("財布", 0, true);
        food.create();
        salary.create();
        wallet.create();
        // Both transactions belong to one receipt dated now, so they fall within this period's
        // totals.
        Receipt receipt = new Receipt(false, new Date(), 4, new Date(), null, null);
        receipt.create();
        new Transaction(1500, "弁当", receipt.getId(), null, food.getId(), wallet.getId()).create();
        new Transaction(250000, "給料", receipt.getId(), null, salary.getId(), wallet.getId()).create();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(BalanceWidget.class, R.layout.wdg_balance));
        assertEquals("¥250,000", text(widget, R.id.income));
        assertEquals("¥1,500", text(widget, R.id.expense));
        // Net is income minus expense: 250,000 - 1,500 = 248,500, shown with a yen sign and
        // thousands separators.
        assertEquals("¥248,500", text(widget, R.id.net));
        // The one expense category fills the pie's ring, seen just inside its top edge.
        Bitmap pie = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.pie)).getDrawable()).getBitmap();
        // The sample point is x = width/2, y = height/10, for example (100, 20) in a 200-pixel
        // bitmap; with a single slice, every point on the ring must match food's colour exactly.
        assertEquals(0xff336699, pie.getPixel(pie.getWidth() / 2, pie.getHeight() / 10));

        widget.findViewById(R.id.btnReport).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AnalyzeActivity.class.getName(), started.getComponent().getClassName());
    }
}
