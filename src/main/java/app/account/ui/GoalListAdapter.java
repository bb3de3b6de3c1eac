/*
 * Shows a mixed list of section headers, saved goals and suggested savings goals, each wrapped in
 * a Row, and lets the user act on goals through dialogs. getItemViewType picks a holder kind from
 * which Row field is set, and each holder's bind reads its row from the shared items list by
 * position. Goal holders load balance figures on a background task and wire their buttons to the
 * adapter's dialog methods. Those methods change goals, move or drop rows, notify RecyclerView and
 * post a CategoryChangedEvent on the EventBus.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AmountDialog;
import app.dialog.GoalEditFragment;
import app.receipt.AccountBalance;
import app.receipt.BalanceSummary;
import app.receipt.ReceiptTransfer;
import app.receipt.SavingsGoal;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.ui.activity.ReceiptListActivity;
import com.melrero.dr.wallet.ui.view.LineChart;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;

import androidx.fragment.app.FragmentActivity;
import callback.IntCallback;
import de.greenrobot.event.EventBus;
import events.CategoryChangedEvent;

import java.util.Collections;
import java.util.List;

public class GoalListAdapter extends RecyclerView.Adapter<GoalListAdapter.BaseHolder> {
    public Context context;

    public LayoutInflater inflater;

    /**
     * Starts as an immutable empty list. setItems must supply a mutable list before addItem,
     * clearItems or any dialog that moves or removes rows.
     */
    public List<Row> items = Collections.emptyList();

    public GoalListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // With stable ids on, getItemId must keep returning the same value for a row while it
        // stays in the list.
        setHasStableIds(true);
    }

    public void setItems(List<Row> items) {
        // Keeps the caller's list itself, so the adapter's later inserts, moves and removals
        // change that list too.
        this.items = items;

        notifyDataSetChanged();
    }

    public int addItem(Row item) {
        // Inserts just below the first row, so at least one row must be present. On [header, A]
        // the new row lands at index 1, giving [header, new, A].
        items.add(1, item);

        notifyItemInserted(1);

        return 1;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderHolder(
                    inflater.inflate(R.layout.list_item_section, parent, false)
            );
        }

        if (viewType == ITEM_TYPE_SAVING) {
            return new SavingHolder(
                    inflater.inflate(R.layout.list_item_saving_entry, parent, false)
            );
        }

        // Both in-progress and achieved goals use the goal layout; their separate view types only
        // keep recycled holders apart.
        return new ProgressHolder(
                inflater.inflate(R.layout.list_item_goal_entry, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Goal getReceipt(int position) {
        return items.get(position).receipt;
    }

    public final void showCompleteDialog(final Row row) {
        Dialogs.createBuilder(context)
                .setMessage("本当に完了しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the goal done, then moves its row to the end. With five rows and
                        // the row at index 2, it is removed and appended at index 4, and
                        // notifyItemMoved(2, 4) reports the shift.
                        row.receipt.done();
                        int i = items.indexOf(row);
                        items.remove(i);
                        items.add(row);
                        notifyItemMoved(i, items.size() - 1);

                        EventBus.getDefault().post(new CategoryChangedEvent());
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }

    /**
     * Assumes the context is a FragmentActivity, as MainActivity holding the goals tab is.
     */
    public final void showAccountDialog(Row row) {
        // Opens the editor dialog for this row's goal, shown under an empty tag in the activity's
        // fragment manager.
        GoalEditFragment.newInstanceForGoal(row.receipt)
                .show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    public final void showReserveDialog(final Row row) {
        AmountDialog.show(context, "貯金する額を入力", new IntCallback() {
            @Override
            public void onResult(Integer value) {
                // The summary is loaded when the amount is entered, so the check uses the amount
                // available at that moment.
                BalanceSummary summary = BalanceSummary.load();

                // Amounts above what is available are refused with a message and nothing is
                // reserved. With 5000 available, entering 6000 shows the message, while 3000 is
                // reserved on the goal.
                if (value > summary.available()) {
                    Dialogs.createBuilder(context)
                            .setMessage("今使えるお金の範囲外の貯金はできません")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    row.receipt.reserve(value);
                    EventBus.getDefault().post(new CategoryChangedEvent());
                    // The index is looked up now because the row may have moved while the dialog
                    // was open. The rebind starts a fresh balance load, so the saved, remaining
                    // and chart values include the reservation.
                    notifyItemChanged(items.indexOf(row));
                }
            }
        }, null);
    }

    public final void openReceiptList(Row row) {
        Intent transactionsIntent = new Intent(context, ReceiptListActivity.class);
        transactionsIntent.putExtra(
                "receipt_list_setting",
                new ReceiptTransfer.ReceiptTransferFilter(null, row.receipt.getAccount().getId())
        );
        context.startActivity(transactionsIntent);
    }

    @Override
    public long getItemId(int i) {
        Row row = items.get(i);

        // Goal rows use their database id, header rows the hash of their title, and suggestion
        // rows the hash of their SavingsGoal.
        return row.receipt == null
                ? (row.title == null ? row.goal.hashCode(): row.title.hashCode())
                : row.receipt.getId();
    }

    /**
     * View type codes: 0 for a suggested saving, 1 for a goal in progress, 2 for an achieved goal,
     * 3 for a section header.
     */
    private static final int ITEM_TYPE_HEADER = 3;

    private static final int ITEM_TYPE_SAVING = 0;

    @Override
    public int getItemViewType(int position) {
        // A title takes precedence over the other fields. Otherwise a goal row is split by its
        // status, and a row without a goal is treated as a suggestion.
        if (items.get(position).title != null) {
            return ITEM_TYPE_HEADER;
        }

        // status 1 marks an achieved goal
        return items.get(position).receipt != null
                ? (getReceipt(position).getStatusId() == 1
                ? ITEM_TYPE_COMPLETED : ITEM_TYPE_PROGRESS)
                : ITEM_TYPE_SAVING;
    }

    private static final int ITEM_TYPE_PROGRESS = 1;

    private static final int ITEM_TYPE_COMPLETED = 2;

    /**
     * One list entry. Each constructor fills exactly one of the goal, suggestion or title fields
     * and leaves the others null, which is what getItemViewType and getItemId test.
     */
    public static class Row {
        public Goal receipt;

        public SavingsGoal goal;

        public String title;

        public Row(Goal goal) {
            this.receipt = goal;
        }

        public Row(SavingsGoal goal) {
            this.goal = goal;
        }

        public Row(String title) {
            this.title = title;
        }
    }

    /**
     * bind receives the adapter position and reads its Row from the enclosing adapter's items
     * list.
     */
    public static abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class ProgressHolder extends BaseHolder {
        public TextView titleView;

        public TextView dateView;

        public TextView amountView;

        public TextView remainingView;

        public TextView savedView;

        public TextView noteView;

        public View noteContainer;

        public View detailPanel;

        public View colorBar;

        public LineChart progressChart;

        public View completeButton;

        public View cancelButton;

        public View deleteButton;

        public View editButton;

        /**
         * The balance load started by the last bind, kept so that the next bind on this holder can
         * cancel it.
         */
        public AsyncTask loadTask;

        public ProgressHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            dateView = (TextView) view.findViewById(R.id.date);
            amountView = (TextView) view.findViewById(R.id.amount);
            savedView = (TextView) view.findViewById(R.id.saved);
            noteView = (TextView) view.findViewById(R.id.note);
            remainingView = (TextView) view.findViewById(R.id.remaining);
            progressChart = (LineChart) view.findViewById(R.id.progress_chart);
            progressChart.setInvert(false);
            // The note view doubles as its own container, so hiding the container hides the note
            // text itself.
            noteContainer = noteView;
            detailPanel = view.findViewById(R.id.panel);
            editButton = view.findViewById(R.id.edit);
            deleteButton = view.findViewById(R.id.delete);
            completeButton = view.findViewById(R.id.execute);
            cancelButton = view.findViewById(R.id.cancel);
            colorBar = view.findViewById(R.id.color_bar);
        }

        @Override
        public void bind(int position) {
            final Goal goal = getReceipt(position);
            final Row row = items.get(position);

            // Achieved goals hide the edit, delete and cancel buttons. The complete button stays
            // visible in both states.
            if (goal.getStatusId() == 1) {
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }

            titleView.setText(goal.getTitle());

            dateView.setText(goal.getEndedAt() != null
                    ? CalendarUtils.formatDateValue(goal.getEndedAt(), 4) + "まで"
                    : ""
            );

            amountView.setText(StringUtil.formatYen(goal.getAmount()));

            // Resets the chart before the async load, so a recycled holder does not keep showing
            // the previous goal's progress until the new figures arrive.
            progressChart.setPercentage(0f);

            colorBar.setBackgroundColor(goal.getColor());

            if (goal.getNote() == null || goal.getNote().length() == 0) {
                noteContainer.setVisibility(View.GONE);
            } else {
                noteContainer.setVisibility(View.VISIBLE);
                noteView.setText(goal.getNote());
            }

            if (loadTask != null) {
                // Cancelling this holder's previous task stops a slow load for an earlier goal
                // from writing its figures into the reused views, because a cancelled AsyncTask
                // skips onPostExecute.
                loadTask.cancel(true);
            }

            loadTask = new AsyncTask<Object, Object, AccountBalance>() {
                @Override
                protected AccountBalance doInBackground(Object... objects) {
                    // Runs off the main thread; onPostExecute then applies the result on the main
                    // thread.
                    return AccountBalance.forGoal(goal.getId());
                }

                @Override
                protected void onPostExecute(AccountBalance balance) {
                    savedView.setText(StringUtil.formatYen(balance.balance));

                    if (goal.getStatusId() != 1) {
                        remainingView.setText(StringUtil.formatYen(
                                goal.getAmount() - balance.balance)
                        );
                    } else {
                        remainingView.setText("達成済み");
                    }

                    // Worked example: for an amount of 10000 with 2500 saved, remaining shows 7500
                    // and the chart is set to 0.25.
                    progressChart.setPercentage(balance.balance / (float) goal.getAmount());
                    progressChart.invalidate();
                }
            };

            TaskExecutor.executeSafely(loadTask);

            // Every bind starts the detail panel collapsed, so an expanded panel closes whenever
            // its row is rebound.
            detailPanel.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row toggles the panel: it expands when hidden and collapses
                    // otherwise, both with a duration of 100.
                    if (detailPanel.getVisibility() == View.GONE) {
                        AnimationUtil.expandView(detailPanel, AnimationUtil.dpToPx(32f), new AnimationUtil.ExpandCallback() {
                            @Override
                            public void onExpanded() {

                            }
                        }, 100);
                    } else {
                        AnimationUtil.collapseView(detailPanel, 100);
                    }
                }
            });

            // The buttons act differently from their ids: edit opens the reserve dialog, delete
            // opens the goal editor, execute opens the receipt list, and cancel asks to mark the
            // goal complete.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReserveDialog(row);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountDialog(row);
                }
            });

            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReceiptList(row);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCompleteDialog(row);
                }
            });
        }
    }

    public class SavingHolder extends BaseHolder {
        public TextView titleView;

        public TextView amountView;

        public SavingHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            amountView = (TextView) itemView.findViewById(R.id.amount);
        }

        @Override
        public void bind(int position) {
            final SavingsGoal goal = items.get(position).goal;

            titleView.setText(goal.name);
            amountView.setText(StringUtil.formatYen(goal.amount));

            // Tapping a suggestion opens the goal editor prefilled from that SavingsGoal.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoalEditFragment.newInstanceFromSample(goal)
                            .show(((FragmentActivity) context).getSupportFragmentManager(), "");
                }
            });
        }
    }

    public class HeaderHolder extends BaseHolder {
        public TextView titleView;

        public View actionView;

        public HeaderHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.section_header);
            actionView = itemView.findViewById(R.id.action);
        }

        @Override
        public void bind(int position) {
            titleView.setText(items.get(position).title);

            // Only the header titled "オススメ目標" shows its action. The click listener is set on every
            // header, but a view that is gone cannot be tapped.
            if (items.get(position).title.equals("オススメ目標")) {
                actionView.setVisibility(View.VISIBLE);
            } else {
                actionView.setVisibility(View.GONE);
            }

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClearGoalsDialog();
                }
            });
        }
    }

    public final void showClearGoalsDialog() {
        Dialogs.createBuilder(context)
                .setMessage("非表示にしますか？この操作は元に戻せません")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Walks backwards so each removal does not shift the indexes still to
                        // visit. [header A, goal, "オススメ目標" header, s1, s2] ends as [header A,
                        // goal].
                        for (int i = getItemCount() - 1; i >= 0; i--) {
                            final Row row = items.get(i);

                            // Removes the suggestion header and every suggestion row, and leaves
                            // other headers and goal rows in place.
                            if ((row.title != null && row.title.equals("オススメ目標") ||
                                    row.goal != null)) {
                                items.remove(i);
                            }
                        }

                        // Records the dismissal by storing false in the goalSuggest preference.
                        PrefStore.goalSuggest.put(Boolean.FALSE);

                        // A full refresh is used because the removed rows need not be next to each
                        // other.
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }
}
