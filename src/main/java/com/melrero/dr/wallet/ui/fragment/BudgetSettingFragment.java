/*
 * Lists per-category summary rows for this page's date range and offers a menu of bulk budget
 * actions. loadBudgets reads the rows on a background task and hands them to BudgetAdapter on the
 * main thread, and refresh, CategoryChangedEvent and BudgetChangedEvent all trigger that load. The
 * event subscription lasts only from onResume to onPause, so changes posted while the page is
 * paused are not picked up until the next refresh. Each menu button builds a BudgetManager and
 * passes it getRange(), or only the range's start for reset.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.BudgetAdapter;
import app.receipt.CategorySummaryRow;
import events.BudgetChangedEvent;
import events.CategoryChangedEvent;

import androidx.recyclerview.widget.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.BudgetManager;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.List;

public class BudgetSettingFragment extends RangedFragment {
    public BudgetAdapter budgetAdapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budget_setting, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // Fixed size lets item changes skip re-measuring the list itself, and the divider constant
        // 1 is DividerItemDecoration's vertical orientation.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        budgetAdapter = new BudgetAdapter(getActivity());
        recyclerView.setAdapter(budgetAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // right button
        view.findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBudgetMenu();
            }
        });

        return view;
    }

    @Override
    public void refresh() {
        // Runs the parent's refresh first, then reloads the rows for the current range.
        super.refresh();
        loadBudgets();
    }

    /**
     * In greenrobot EventBus an onEvent method runs on the thread that posted the event; from here
     * it only starts the load task.
     */
    public void onEvent(CategoryChangedEvent event) {
        loadBudgets();
    }

    /** After BudgetManager's copy, preset or reset. */
    public void onEvent(BudgetChangedEvent event) {
        loadBudgets();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isRegistered checks keep pause and resume from unregistering an absent subscriber or
        // registering one twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Queries the rows for getRange() off the main thread, then replaces the adapter's items with
     * the result, an empty list included.
     */
    public final void loadBudgets() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<CategorySummaryRow>>() {
            @Override
            public List<CategorySummaryRow> doInBackground(Object... params) {
                return CategorySummaryRow.listForPeriod(getRange());
            }

            @Override
            public void onPostExecute(List<CategorySummaryRow> rows) {
                budgetAdapter.setItems(rows);
            }
        });
    }

    public final void showBudgetMenu() {
        Dialogs.DialogCallback cb = new Dialogs.DialogCallback() {
            @Override
            public void onDialogReady(View dialogView, final AlertDialog dialog) {
                // Each of the four buttons runs its action first and only then dismisses the
                // dialog.
                dialogView.findViewById(R.id.delete_budget).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBudget();
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.edit_budget).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editBudget();
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.share_budget).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareBudget();
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.reset_budget).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BudgetManager manager = new BudgetManager(getActivity());
                        // Reset takes only the range's start, not the whole range. Nothing reloads
                        // here, so the list changes only when a BudgetChangedEvent reaches this
                        // page.
                        manager.resetBudgets(getRange().start);
                        dialog.dismiss();
                    }
                });
            }
        };
        // relation_budget_right must contain the four button ids looked up above, because each
        // findViewById result is used without a null check.
        Dialogs.showViewDialog(getActivity(), R.layout.relation_budget_right, cb);
    }

    /**
     * The handlers' names do not say what they do (the menu's labels do): "edit" copies the previous
     * month's budgets, "delete" copies previous budgets, and "share" asks for the monthly income.
     */
    public final void editBudget() {
        BudgetManager manager = new BudgetManager(getActivity());
        manager.copyPreviousBudgetsByMonth(getRange());
    }

    /**
     * Each handler makes a fresh BudgetManager on the current activity and hands it this page's
     * full range.
     */
    public final void deleteBudget() {
        BudgetManager manager = new BudgetManager(getActivity());
        manager.copyPreviousBudgets(getRange());
    }

    public final void shareBudget() {
        BudgetManager manager = new BudgetManager(getActivity());
        manager.inputMonthlyIncome(getRange());
    }
}
