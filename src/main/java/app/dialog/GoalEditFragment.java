/*
 * Shows a dialog without a title for creating a new savings goal or editing an existing one, and
 * collects every edit in one Goal that the input listeners write into as the user types or picks
 * values. The arguments choose the mode: a Goal under "goal" means editing, a SavingsGoal under
 * "goal_sample" fills a new Goal's title and amount, and no arguments start an empty Goal.
 * onCreateView finds the views, fills them through bindGoal or bindEmptyGoal, and wires the save
 * button to saveGoal, which either posts to the server through postGoal or stores the goal
 * locally. On success the dialog closes, a GoalChangedEvent is posted, and a one-time notice may
 * follow.
 */
package app.dialog;

import callback.ActionCallback;
import listener.SimpleTextWatcher;
import callback.IntCallback;
import events.GoalChangedEvent;

import app.receipt.BalanceSummary;
import app.receipt.SavingsGoal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.db.model.Goal;
import com.melrero.dr.wallet.api.model.SavingsGoalRecord;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 目標の編集、作成ダイアログ
 */
public class GoalEditFragment extends DialogFragment {

    /**
     * Creates the dialog without arguments, so onCreateView starts from an empty Goal in create
     * mode.
     */
    public static GoalEditFragment newInstance() {
        return new GoalEditFragment();
    }

    /**
     * app.receipt.SavingsGoal型のサンプルを編集できるように開く。
     */
    public static GoalEditFragment newInstanceFromSample(SavingsGoal goal) {
        // The sample is stored under "goal_sample", and onCreateView copies only its name and
        // amount into a fresh Goal, so the result is still a new goal rather than an edit.
        GoalEditFragment fragment = new GoalEditFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("goal_sample", goal);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The presence of the "goal" key is what switches onCreateView into edit mode, with isExisting
     * set to true.
     */
    public static GoalEditFragment newInstanceForGoal(Goal goal) {
        GoalEditFragment fragment = new GoalEditFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("goal", goal);
        fragment.setArguments(arguments);
        return fragment;
    }

    EditText titleInput;
    /**
     * The one object that every listener changes and that saveGoal stores or posts; each branch of
     * onCreateView assigns it.
     */
    Goal goal = null;

    TextView amountView;
    TextView endDateView;
    EditText noteInput;
    CheckBox initialAmountCheck;
    View initialAmountLayout;
    TextView goalAmountView;
    TextView saveButton;
    ImageView colorView;
    CheckBox endedCheck;
    /**
     * The initial savings picked in bindEmptyGoal's amount dialog, null until a value is picked;
     * it counts only while the initial-amount checkbox is checked and the value is not 0.
     */
    Integer initialAmount;
    /**
     * True only when the fragment was opened with the "goal" argument. It chooses the binder,
     * decides between update and create in saveGoal, controls whether the ended checkbox is
     * revealed, and decides whether the GoalChangedEvent carries the goal.
     */
    boolean isExisting = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog gets its content, which is why
        // it is done here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_goal_edit, container, false);

        titleInput = (EditText) view.findViewById(R.id.title);
        amountView = (TextView) view.findViewById(R.id.amount);
        endDateView = (TextView) view.findViewById(R.id.end_date);
        noteInput = (EditText) view.findViewById(R.id.note);
        initialAmountCheck = (CheckBox) view.findViewById(R.id.initial_savings_check);
        endedCheck = (CheckBox) view.findViewById(R.id.ended);
        initialAmountLayout = view.findViewById(R.id.initial_savings);
        goalAmountView = view.findViewById(R.id.goal_amount);
        saveButton = view.findViewById(R.id.save);
        colorView = view.findViewById(R.id.color_btn);

        // If both keys were present, "goal" would win; a sample only pre-fills the title and the
        // amount.
        if (getArguments() != null && getArguments().containsKey("goal")) {
            goal = (Goal) getArguments().getSerializable("goal");
            isExisting = true;
        } else if (getArguments() != null && getArguments().containsKey("goal_sample")) {
            SavingsGoal sample = (SavingsGoal) getArguments().getSerializable("goal_sample");
            goal = new Goal();
            // サンプルの内容を新しい目標にコピーする
            goal.setTitle(sample.name);
            goal.setAmount(sample.amount);
            isExisting = false;
        } else {
            goal = new Goal();
            isExisting = false;
        }

        // The text watchers write straight into goal, so saveGoal never has to read the views
        // back.
        titleInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                goal.setTitle(s.toString());
            }
        });

        amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the value returned through the callback reaches goal; the text in
                // amountView is for display only.
                AmountDialog.show(getActivity(), null, new IntCallback() {
                    @Override
                    public void onResult(Integer value) {
                        goal.setAmount(value);
                        amountView.setText(StringUtil.formatYen(value));
                    }
                }, null);
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, like Calendar.MONTH, so year, month
                        // and day pass through unchanged; for example, picking March 5 delivers
                        // month 2.
                        Calendar date = CalendarUtils.createDate(year, month, dayOfMonth);
                        endDateView.setText(CalendarUtils.formatDate(date, 0));
                        goal.setEndedAt(date.getTime());

                        // 新規作成の場合は、終了日を設定したら完了チェックを表示する
                        if (!isExisting) {
                            endedCheck.setVisibility(View.VISIBLE);
                        }
                    }
                };
                Calendar date;
                // The picker opens on the stored end date if there is one, otherwise on today.
                if (goal.getEndedAt() == null) {
                    date = Calendar.getInstance();
                } else {
                    date = CalendarUtils.toCalendar(goal.getEndedAt());
                }

                int year = date.get(Calendar.YEAR);
                int month = date.get(Calendar.MONTH);
                // Calendar.DATE is the day of the month, which matches the picker's dayOfMonth
                // argument.
                int dayOfMonth = date.get(Calendar.DATE);

                DatePickerDialog dialog =
                        new DatePickerDialog(getActivity(), R.style.bt_DatePickerDialogTheme, onDateSetListener,
                                year, month, dayOfMonth);
                dialog.show();
            }
        });

        noteInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                goal.setNote(s.toString());
            }
        });

        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the goal's current colour, and a selection updates both
                // goal and the colour swatch.
                ColorPickerDialog.show(getActivity(), goal.getColor(), new ColorPickerDialog.ColorCallback() {
                    @Override
                    public void onColorSelected(int color) {
                        goal.setColor(color);
                        colorView.setImageDrawable(new ColorDrawable(color));
                    }
                });
            }
        });

        // Binding runs after the text watchers are attached, so the setText calls inside it fire
        // those watchers and write the same values back into goal.
        if (isExisting) {
            bindGoal();
        } else {
            bindEmptyGoal();
        }

        // This is the same view as saveButton; on success the dialog closes, and then listeners
        // and the first-save notice are handled.
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGoal(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        GoalEditFragment.this.getDialog().dismiss();
                        // A new goal travels with the event while an edit posts null, so
                        // subscribers can tell a creation from an update.
                        EventBus.getDefault().post(new GoalChangedEvent(isExisting ? null : goal));

                        SyncManager.listenForConnectivity();
                        PrefStore.KeyedPref<String, Boolean> tutorial = PrefStore.tutorial;
                        // 初回保存時のみ案内ダイアログを表示する
                        if (!tutorial.get("dfadfa").booleanValue()) {
                            showInfoDialog();
                            tutorial.put("dfadfa", Boolean.TRUE);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // On a retained instance the dismiss listener is cleared first, so the dialog closing
        // during view teardown does not reach the fragment's dismiss handling.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    /**
     * 既存の目標の内容を表示に反映する
     */
    private void bindGoal() {
        // Edit mode fills the fields from goal; the setText call on titleInput also fires its
        // watcher, which stores the same title again.
        titleInput.setText(goal.getTitle());
        amountView.setText(StringUtil.formatYen(goal.getAmount()));
        colorView.setImageDrawable(new ColorDrawable(goal.getColor()));

        // Without an end date, the end-date field keeps its text from the layout.
        if (goal.getEndedAt() != null) {
            endDateView.setText(CalendarUtils.formatDateValue(goal.getEndedAt(), 0));
        }

        // 新規の場合のみチェックボックスを表示するので既存項目では隠す
        initialAmountCheck.setVisibility(View.GONE);

        // ボタンは保存
        saveButton.setText("保存");
    }

    /**
     * 目標を保存する
     */
    private void saveGoal(ActionCallback callback) {
        // 終了日があり完了チェックされている場合はサーバへ送信する
        if (goal.getEndedAt() != null && endedCheck.isChecked()) {
            // Only a goal that has an end date and the ended box checked goes to the server; every
            // other case is stored locally below.
            postGoal(callback);
        } else {
            // バリデーション通過しない場合は通知して終了
            int id = goal.getValidationErrorStringResId();
            // A resource id of 0 means there is no validation error; any other id is the message
            // shown in the toast.
            if (id != 0) {
                ToastHelper.showResourceToast(id);
                callback.onFailure();
                return;
            }

            if (isExisting) {
                // Edits only update the stored goal; initial savings apply only to new goals,
                // because bindGoal hides the checkbox.
                if (goal.update()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
                return;
            }

            // The comparison with 0 comes after the null check because unboxing null would throw.
            // For example, checked with 3000 chosen takes this branch; checked with nothing
            // chosen, or with 0, creates the goal without a reservation.
            if (initialAmountCheck.isChecked() && initialAmount != null && initialAmount != 0) {
                // The initial amount must not exceed the available value from BalanceSummary; for
                // example, 3000 against 2500 available fails here before anything is created.
                if (initialAmount > BalanceSummary.load().available()) {
                    ToastHelper.showToast("初期積立額が使えるお金より多いです");

                    callback.onFailure();
                    return;
                }
                // As in the else branch, the return value of createWithAccount is checked, and
                // the amount is reserved only once creation has succeeded.
                if (goal.createWithAccount() == null) {
                    callback.onFailure();
                    return;
                }
                goal.reserve(initialAmount);

                callback.onSuccess();
            } else {
                if (goal.createWithAccount() != null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    private void postGoal(ActionCallback callback) {
        // The initial amount follows the same rule as saveGoal: the chosen value when the box is
        // checked and the value is neither null nor 0, otherwise 0. For example, unchecked with
        // 5000 picked sends 0.
        SavingsGoalRecord record = new SavingsGoalRecord(goal,
                initialAmountCheck.isChecked() && initialAmount != null && initialAmount != 0 ? initialAmount : 0);
        DrWalletApi.DrWalletService service = DrWalletApi.getService();
        // The request is asynchronous, so the caller's callback runs later from onError or
        // onSuccess, not before postGoal returns.
        service.postGoal(record, new DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse>(getActivity(), "保存中です", false) {
            @Override
            public void onError(RetrofitError error) {
                // The error is shown through ErrorHandler before the failure is reported, and the
                // edit dialog stays open.
                ErrorHandler.showError(error);
                callback.onFailure();
            }

            @Override
            public void onSuccess(DrWalletApi.SimpleResponse response, Response httpResponse) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Built from the dialog_notice layout, with a single OK button that only closes it.
     */
    private void showInfoDialog() {
        Dialogs.createInflatedBuilder(getActivity(), R.layout.dialog_notice, null)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Create mode fills in only the values that a sample supplied; fields without one keep their
     * text from the layout.
     */
    private void bindEmptyGoal() {
        // タイトル、金額は仮のものがある場合だけはセットする
        if (goal.getTitle() != null) {
            titleInput.setText(goal.getTitle());
        }
        if (goal.getAmount() != null) {
            amountView.setText(StringUtil.formatYen(goal.getAmount()));
        }
        // The initial-savings input is shown or hidden along with the checkbox. Unchecking keeps
        // initialAmount, but saveGoal ignores it while the box is unchecked.
        initialAmountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initialAmountLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        goalAmountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen initial amount stays in initialAmount rather than in goal and is
                // applied only when saving.
                AmountDialog.show(getActivity(), null, new IntCallback() {
                    @Override
                    public void onResult(Integer value) {
                        initialAmount = value;
                        goalAmountView.setText(StringUtil.formatYen(value));
                    }
                }, null);
            }
        });
    }

}
