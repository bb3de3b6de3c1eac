package com.melrero.dr.wallet.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.service.AccountWidgetListService;
import com.melrero.dr.wallet.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AccountWidgetTest {
    @Test
    public void listsAccountBalancesAndOpensTheAccountTab() {
        Application app = RuntimeEnvironment.getApplication();
        new Account("銀行", 5000, true).save();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AccountWidget.class, R.layout.wdg_account);

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(AccountWidgetListService.class).onGetViewFactory(new Intent());
        assertEquals(1, rows.getCount());
        RemoteViews row = rows.getViewAt(0);
        FrameLayout parent = new FrameLayout(app);
        android.view.View rowView = row.apply(app, parent);
        assertEquals("銀行", ((TextView) rowView.findViewById(R.id.textName)).getText().toString());
        assertEquals("¥5,000", ((TextView) rowView.findViewById(R.id.textBalance)).getText().toString());

        widgets.getViewFor(id).findViewById(R.id.btnDetail).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("default_index", 0));
    }
}
