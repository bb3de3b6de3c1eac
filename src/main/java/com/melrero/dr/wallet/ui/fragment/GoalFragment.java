/*
 * Builds the goals screen in two asynchronous steps. refresh assembles a flat list of header rows
 * and goal rows on a background thread and gives it to GoalListAdapter. The list holds current
 * goals, then sample goals from SavingsGoal.pickRandom(3) when PrefStore.goalSuggest is on, then
 * achieved goals. After that, showAvailable loads a BalanceSummary in the background and writes
 * its available amount as yen. Goal edits and category changes arrive over EventBus, which the
 * fragment joins in onResume and leaves in onPause, so events posted while it is paused are not
 * seen.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import app.account.ui.GoalListAdapter;
import app.dialog.GoalEditFragment;
import app.dialog.TutorialDialog;
import app.receipt.BalanceSummary;
import app.receipt.SavingsGoal;
import de.greenrobot.event.EventBus;
import events.CategoryChangedEvent;
import events.GoalChangedEvent;

/**
 * 目標タブ: the money free to use (balance less card debts and savings) over the goals in progress,
 * suggested goals and the goals achieved. Buttons create a goal and show the tutorial.
 */
public class GoalFragment extends ScrollableFragment {
    public TextView availableText;
    public RecyclerView recyclerView;
    public GoalListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goal, container, false);
        availableText = view.findViewById(R.id.available_text);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GoalListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.add_goal_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoalEditFragment.newInstance().show(getParentFragmentManager(), "");
            }
        });
        view.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialDialog.newInstance().show(getParentFragmentManager(), "");
            }
        });
        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The database reads for the rows run in doInBackground; only the adapter update happens
        // on the UI thread.
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<GoalListAdapter.Row>>() {
            @Override
            public List<GoalListAdapter.Row> doInBackground(Object... params) {
                // New goals go in at index 1, under the first header.
                List<GoalListAdapter.Row> rows = new ArrayList<>();
                rows.add(new GoalListAdapter.Row("目標"));
                for (Goal goal : Goal.getAll(Goal.STATUS_NORMAL)) {
                    rows.add(new GoalListAdapter.Row(goal));
                }
                // The preference is read on every refresh, so toggling it takes effect the next
                // time the list is rebuilt.
                if (PrefStore.goalSuggest.get()) {
                    rows.add(new GoalListAdapter.Row("オススメ目標"));
                    for (SavingsGoal sample : SavingsGoal.pickRandom(3)) {
                        rows.add(new GoalListAdapter.Row(sample));
                    }
                }
                // Last, as a goal completed from the list moves to the end.
                rows.add(new GoalListAdapter.Row("達成済み"));
                for (Goal goal : Goal.getAll(Goal.STATUS_DONE)) {
                    rows.add(new GoalListAdapter.Row(goal));
                }
                return rows;
            }

            @Override
            public void onPostExecute(List<GoalListAdapter.Row> rows) {
                // If the view was destroyed during the load, the rows are dropped and
                // showAvailable is skipped too.
                if (getView() != null) {
                    adapter.setItems(rows);
                    // Called after setItems, so the amount is reloaded once per rebuilt list.
                    showAvailable();
                }
            }
        });
    }

    public void showAvailable() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, BalanceSummary>() {
            @Override
            public BalanceSummary doInBackground(Object... params) {
                return BalanceSummary.load();
            }

            @Override
            public void onPostExecute(BalanceSummary summary) {
                // The amount comes from BalanceSummary.available(); StringUtil formats it as yen.
                availableText.setText(StringUtil.formatYen(summary.available()));
            }
        });
    }

    /**
     * A goal saved in the dialog: a new one joins the list, an edited one reloads it.
     */
    public void onEvent(GoalChangedEvent event) {
        // A goal with a database id is appended as one row and only the amount is reloaded.
        // Anything else, including a null goal, rebuilds the whole list.
        if (event.goal != null && event.goal.getId() != null) {
            adapter.addItem(new GoalListAdapter.Row(event.goal));
            showAvailable();
        } else {
            refresh();
        }
    }

    /** Money reserved or a goal completed. */
    public void onEvent(CategoryChangedEvent event) {
        // Only the free amount is reloaded; the list rows are left as they are.
        showAvailable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume; the guard covers a pause that had no matching registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
