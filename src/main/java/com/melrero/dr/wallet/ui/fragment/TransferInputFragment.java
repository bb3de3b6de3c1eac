/*
 * Shows a transfer's date, account, category and comment fields and links them to a model supplied
 * by the hosting activity. onCreateView looks up the views, then hands the activity's model to
 * bindModel, which wires only the fields whose capability interface the model implements. Picker
 * and text callbacks write the user's choices back into the model. While the fragment is resumed
 * it is subscribed to the EventBus: a DateChangedEvent rewrites only the date label, and a
 * ModelChangedEvent rebinds the whole model.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.dialog.AccountDialogs;

import transfer.AccountTransferModel;
import transfer.CategoryTransferModel;
import transfer.DateTransferModel;
import transfer.InputTextModel;
import transfer.TransferModel;

import host.ModelHost;

import de.greenrobot.event.EventBus;

import events.DateChangedEvent;
import events.ModelChangedEvent;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Besides binding a model, the fragment is itself an InputTextModel: getInputText reads the
 * comment field directly, and onInputChanged ignores changes.
 */
public class TransferInputFragment extends BaseFragment implements InputTextModel{

    public TextView dateView;
    public TextView accountView;
    public TextView categoryView;
    public ConstraintLayout formLayout;

    /**
     * Read from the "is_goal" argument in onCreateView; here its only effect is the icon on the
     * category label.
     */
    public Boolean isGoal = false;
    /**
     * Holds the model from the latest bindModel call and is replaced on each rebind.
     */
    public TransferModel model;

    @Override
    public String getInputText() {
        // formLayout is assigned in onCreateView, so this works only after the view exists; a
        // layout without a comment field yields an empty string.
        EditText editText = (EditText)formLayout.findViewById(R.id.comment);
        if(editText == null){
            return "";
        }
        return editText.getText().toString();
    }

    public void bindModel(TransferModel model){
        // The checks are independent rather than else-if, so a model implementing several
        // interfaces gets every matching binding, in the order date, account, category, comment.
        this.model = model;
        if(model instanceof DateTransferModel){
            bindDate((DateTransferModel) model);
        }
        if(model instanceof AccountTransferModel){
            bindAccount((AccountTransferModel)model);
        }
        if(model instanceof CategoryTransferModel){
            bindCategory((CategoryTransferModel)model);
        }
        if(model instanceof InputTextModel){
            bindInputText((InputTextModel) model);
        }

    }

    public void bindAccount(final AccountTransferModel accountModel) {
        // The label starts with the model's current account; a pick in the dialog updates both the
        // model and the label at once.
        accountView.setText(accountModel.getAccount().getName());
        accountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountDialogs.showAccountDialog(getActivity(), new AccountDialogs.OnAccountSetListener() {
                    @Override
                    public void onAccountSet(Account account) {
                        accountModel.setAccount(account);
                        accountView.setText(account.getName());
                    }
                }, true, false);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transfer_input, container, false);
        // Arguments are optional, and without them or the key isGoal stays false.
        if (getArguments() != null) {
            isGoal = getArguments().getBoolean("is_goal", false);
        }
        dateView = (TextView) v.findViewById(R.id.date);
        accountView = (TextView) v.findViewById(R.id.paid_account);
        categoryView = (TextView) v.findViewById(R.id.category);
        formLayout = (ConstraintLayout) v.findViewById(R.id.form_layout);

        if (isGoal) {
            categoryView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_goal_36dp, 0, 0, 0);
        }

        // The views must be looked up first because the bind methods write into them; an activity
        // that cannot supply a model is finished and nothing is bound.
        if(getActivity() instanceof ModelHost){
            bindModel(((ModelHost)getActivity()).getModel());
        }else{
            getActivity().finish();
        }
        return v;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(DateChangedEvent event) {
        // After binding, the date label changes only here or on a rebind, because the picker
        // callback in bindDate writes only to the model.
        dateView.setText(CalendarUtils.formatDateValue(event.date, 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both lifecycle calls check registration first, so a repeated call neither registers
        // twice nor unregisters a subscriber that is not registered; events arrive only between
        // onResume and onPause.
        if(EventBus.getDefault().isRegistered(this) ){
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this) ){
            EventBus.getDefault().register(this);
        }
    }
    public void bindInputText(final InputTextModel inputModel) {
        final EditText text = (EditText) formLayout.findViewById(R.id.comment);
        // The field is filled before the watcher is attached, so the initial text is not echoed
        // back to the model as a change.
        text.setText(inputModel.getInputText());
        text.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the whole current text, not just the edited range.
                inputModel.onInputChanged(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void bindCategory(final CategoryTransferModel categoryModel) {
        categoryView.setText(categoryModel.getCategory().getName());
        categoryView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same account dialog and flags as bindAccount; the picked Account is
                // passed to setCategory and its name is shown on the label.
                AccountDialogs.showAccountDialog(getActivity(), new AccountDialogs.OnAccountSetListener() {
                    @Override
                    public void onAccountSet(Account account) {
                        categoryModel.setCategory(account);
                        categoryView.setText(account.getName());
                    }
                }, true, false);
            }
        });

    }

    @Override
    public void onInputChanged(String text) {

    }

    public void bindDate(final DateTransferModel dateModel) {

        // Converted once per bind, so each tap opens the dialog at the date held when bindModel
        // last ran, not at a date picked since then.
        final Calendar pickerDate = CalendarUtils.toCalendar(dateModel.getDate());
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based (2 for March) and is handed to createDate
                        // unchanged.
                        Date date = CalendarUtils.createDate(year, monthOfYear, dayOfMonth).getTime();
                        dateModel.setDate(date);
                    }
                };

                int year = pickerDate.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the
                // value is passed through as is.
                int monthOfYear = pickerDate.get(Calendar.MONTH);
                int dayOfMonth = pickerDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        R.style.dialog_base_style, listener,
                        year, monthOfYear, dayOfMonth);
                dialog.show();
            }
        });
        // 表示
        dateView.setText(CalendarUtils.formatDate(pickerDate, 0));

    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(ModelChangedEvent event) {
        if(getActivity() instanceof ModelHost){
            bindModel(((ModelHost)getActivity()).getModel());
        }else{
            getActivity().finish();
        }
    }
}
