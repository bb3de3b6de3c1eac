/*
 * Shows the overview fragment on a tall screen over a ledger whose lunch names a shop and whose
 * food category has a 2000 budget. It reads the income-and-expense, budget and shop-ranking cards
 * from the laid-out views. Then it checks that the three buttons start the table, analysis and
 * search screens in turn.
 */
package com.melrero.dr.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Budget;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.ui.activity.AnalyzeActivity;
import com.melrero.dr.wallet.ui.activity.SearchActivity;
import com.melrero.dr.wallet.ui.activity.TableActivity;
import com.melrero.dr.wallet.ui.fragment.OverviewFragment;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.dashboard.RecentInExCardAdapter;
import app.dashboard.ShopRankingCardAdapter;
import app.dashboard.TrendCard;

/** The graph tab (tab 2 of the main screen): its three cards' figures and its three buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GraphTabTest {
    @Before
    public void runTasksInline() {
        // AsyncTask work runs inline for every test, so setup returns with the cards already
        // loaded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Reads a row's TextView by id; a missing view, or one that is not a TextView, throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTheMonthsFiguresAndButtonsOpenTheirScreens() throws Exception {
        AnalysisData data = new AnalysisData();
        // findOrCreateByName makes the shop the first time, so the ranking has exactly one entry.
        data.lunch.setShopId(Shop.findOrCreateByName("コンビニ").getId());
        data.lunch.save();
        // The month passed is periodMonth + 1, and both year and month come from the cutoff period
        // of the day, not from its calendar date.
        new Budget(CalendarUtils.periodYear(data.day), CalendarUtils.periodMonth(data.day) + 1, 2000, data.food.getId()).save();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OverviewFragment fragment = new OverviewFragment();
        Bundle args = new Bundle();
        args.putBoolean("defaultPage", true);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        RecentInExCardAdapter.RecentInExViewHolder recent = null;
        TrendCard.BudgetViewHolder budget = null;
        ShopRankingCardAdapter.ShopRankingViewHolder shops = null;
        // Only attached children are scanned. A card that is off screen would leave its holder
        // null and make the later asserts throw, hence the 2000dp height.
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = fragment.recyclerView.getChildViewHolder(fragment.recyclerView.getChildAt(i));
            if (holder instanceof RecentInExCardAdapter.RecentInExViewHolder) recent = (RecentInExCardAdapter.RecentInExViewHolder) holder;
            if (holder instanceof TrendCard.BudgetViewHolder) budget = (TrendCard.BudgetViewHolder) holder;
            if (holder instanceof ShopRankingCardAdapter.ShopRankingViewHolder) shops = (ShopRankingCardAdapter.ShopRankingViewHolder) holder;
        }
        // In and out of the newest period
        assertEquals(StringUtil.formatYen(1500), recent.expenseText.getText().toString());
        assertEquals(StringUtil.formatYen(0), recent.incomeText.getText().toString());
        // Total row, then the food row: 1500 spent of a 2000 budget
        assertEquals(2, budget.container.getChildCount());
        // Index 1 skips the total row at index 0.
        View food = budget.container.getChildAt(1);
        assertEquals("食費", text(food, R.id.name));
        assertEquals(StringUtil.formatYen(1500), text(food, R.id.total));
        // The remainder 2000 - 1500 = 500 is right-aligned in 8 characters, followed by the budget
        // left-aligned in 8.
        assertEquals(String.format("%8s", StringUtil.formatYen(500)) + " / " + String.format("%-8s", StringUtil.formatYen(2000)),
                text(food, R.id.budget_amount));
        // Only the lunch names a shop
        assertEquals(1, shops.countList.getChildCount());
        assertEquals("1. コンビニ", text(shops.countList.getChildAt(0), R.id.text));
        assertEquals("1回", text(shops.countList.getChildAt(0), R.id.count));
        // The cost list shows the lunch's 1200 alone, not the 1500 total of the day.
        assertEquals(StringUtil.formatYen(1200), text(shops.costList.getChildAt(0), R.id.count));

        int[] buttons = {R.id.table_button, R.id.history_button, R.id.search_button};
        Class<?>[] screens = {TableActivity.class, AnalyzeActivity.class, SearchActivity.class};
        // Each click must start its own screen; getNextStartedActivity takes the intent off the
        // queue, so each check sees only its own click.
        for (int i = 0; i < buttons.length; i++) {
            fragment.getView().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
