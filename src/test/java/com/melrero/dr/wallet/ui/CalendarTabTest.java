/*
 * Hosts CalendarFragment in a bare FragmentActivity and checks it against the AnalysisData
 * fixture, its day and its receipt. The checks are: the day's expense total in the month grid's
 * week row; the single entry in the day list; that the add button, after a day click, opens
 * InputActivity dated that day; and that the day list is empty after the receipt is deleted and
 * the host resumes. Background tasks run inline, so every load completes within the main-looper
 * idles.
 */
package com.melrero.dr.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.fragment.CalendarFragment;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import app.receipt.CalendarDayBalance;
import de.greenrobot.event.EventBus;
import events.DayClickEvent;

@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {
    @Before
    public void runTasksInline() {
        // overrideExecutor makes AsyncTask bodies run on the calling thread, so the fragment's
        // loads finish during idleMainLooper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void dayTotalsDayListAndAddButton() throws Exception {
        AnalysisData data = new AnalysisData();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putBoolean("defaultPage", true);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        // The week row of the month grid holds the day's expense total.
        DateRange week = DateRange.ofType(DateRange.indexOf(data.day, 1), 1);
        // The column is the number of days from the week's start to the fixture day, which indexes
        // that day's balance in loadDaily's list.
        int column = CalendarUtils.daysBetween(week.start, data.day);
        assertEquals(StringUtil.formatYen(1500), CalendarDayBalance.loadDaily(week).get(column).primaryLabel);
        // The day list holds the receipt.
        assertEquals(1, fragment.dayAdapter.getItemCount());
        assertEquals(data.receipt.getId().intValue(), fragment.dayAdapter.getItem(0).sourceId);

        // The click event selects the day, so the add button starts InputActivity with that day's
        // time as transacted_at.
        EventBus.getDefault().post(new DayClickEvent(data.day, Boolean.TRUE));
        ShadowLooper.idleMainLooper();
        fragment.getView().findViewById(com.melrero.dr.wallet.R.id.add_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(data.day.getTime(), intent.getSerializableExtra("transacted_at"));

        // The last entry deleted, the day list is empty on return
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        data.receipt.softDelete();
        // Pausing and resuming the host makes the fragment reload, and the soft-deleted receipt is
        // no longer in the day list.
        host.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(0, fragment.dayAdapter.getItemCount());
    }
}
