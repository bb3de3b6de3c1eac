/*
 * Drives the table and search screens under Robolectric against an AnalysisData fixture, checking
 * that sums loaded in the background show up in views and fields. AsyncTasks run inline and the
 * main looper is idled after each step, so loaders finish before assertions read totals or adapter
 * items. The first test starts at a table cell and follows the click to the SearchActivity it
 * starts, then checks the balance total row. The second test builds the search intent itself and
 * reorders the results through the sort dialog.
 */
package com.melrero.dr.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.SearchActivity;
import com.melrero.dr.wallet.ui.activity.TableActivity;
import com.melrero.dr.wallet.ui.fragment.SearchFragment;
import com.melrero.dr.wallet.ui.fragment.TableFragment;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.account.ui.ComparisonAdapter;
import app.receipt.TransactionItem;
import app.dialog.PeriodicSettingsDialog;

@RunWith(RobolectricTestRunner.class)
public class TableSearchTest {
    /**
     * Runs before every test, so AsyncTask work runs synchronously on the calling thread instead
     * of on an executor; without it, loads could still be pending when the looper is idled and the
     * assertions would read empty results.
     */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void tableCellShowsTheCategorySumAndOpensItsSearch() throws Exception {
        // Creating the fixture fills the data both screens read; its food category is later looked
        // up by identity in the loader's category list.
        AnalysisData data = new AnalysisData();
        TableActivity activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        TableFragment table = (TableFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The current month's index among the monthly ranges is used as the adapter position, so
        // the row bound below is this month's row.
        int month = DateRange.currentIndex(DateRange.MONTHLY);
        // The holder is created and bound by hand on the fragment's own RecyclerView, so the row
        // exists without waiting for layout to bind it.
        ComparisonAdapter.ComparisonHolder holder = table.adapter.onCreateViewHolder(table.recyclerView, 0);
        table.adapter.onBindViewHolder(holder, month);
        // Lets the binding's posted work run before the cell text is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // The cell is taken from balanceViews at the same index as the category's position in the
        // loader's list; if the category were absent, indexOf would give -1 and get would throw.
        int column = ((TableFragment.CategoryRowLoader) table.adapter.dataSource).categories.indexOf(data.food);
        TextView cell = holder.balanceViews.get(column);
        assertEquals(StringUtil.formatYen(1500), cell.getText().toString());
        // Clicking the cell starts SearchActivity instead of changing the table; the started
        // intent is read back from the activity's shadow.
        cell.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Only the leading label and the space are checked here; the rest of the query is
        // exercised by the search screen opened below.
        assertTrue(intent.getStringExtra("query").startsWith("食費 "));
        // The drill-down search reads the month from its query
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The search's first total equals the cell's 1500, so the drill-down agrees with the table
        // for the same category and month.
        assertEquals(1500, ((SearchFragment) search.getSupportFragmentManager().getFragments().get(0)).totals[0]);
        // The balance table's total column counts every account's starting balance
        new Account("銀行", 10000, true).create();
        // The first row is the total row: with one account opened at 10000, its balance now is
        // 10000 - 1500 = 8500, the fixture's spending taken off the opening sum.
        assertEquals(10000 - 1500, TableFragment.getAccountsWithTotal().get(0).getBalanceAt(Calendar.getInstance()));
    }

    /**
     * The query text and the is_expense flag are the only inputs; the search runs as the activity
     * is set up.
     */
    @Test
    public void searchSumsTheMatchingTransactions() throws Exception {
        AnalysisData data = new AnalysisData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("query", "弁当").putExtra("is_expense", true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A 1200 total with a single adapter item means exactly one transaction matched the query.
        assertEquals(1200, search.totals[0]);
        assertEquals(1, search.receiptAdapter.getItemCount());
        // The sort dialog (as the filter menu opens it), confirmed unchanged, keeps the search on expenses
        PeriodicSettingsDialog.showSettingsDialog(activity, search.filter, f -> { search.filter = f; search.updateFilterViews(); });
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The callback replaces the fragment's filter and refreshes its views; the total staying
        // at 1200 shows the expense setting survived the round trip.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1200, search.totals[0]);
        // Larger first: the 1,200 lunch comes before the 300 tea
        PeriodicSettingsDialog.showSettingsDialog(activity, search.filter, f -> { search.filter = f; search.updateFilterViews(); });
        // The latest dialog is the one just opened; checking the descending-amount radio before
        // confirming sorts results from the largest amount down.
        MaterialDialog sort = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.radioAmountDesc)).setChecked(true);
        sort.getActionButton(DialogAction.POSITIVE).performClick();
        // The query is changed to the category label so that more than one item matches; idling
        // afterwards lets the new search and the chosen sort apply.
        search.searchInput.setText("食費");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Item 0 must be the lunch transaction, compared by its database id.
        assertEquals(data.lunch.getId(), ((TransactionItem) search.receiptAdapter.getItem(0)).id);
    }
}
