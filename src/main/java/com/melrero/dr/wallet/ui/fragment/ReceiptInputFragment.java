/*
 * Edits the host activity's TransactionEditor through form controls. onCreateView fills each
 * control from the editor, and each control writes back to it: the category picker, an account
 * dialog, a date picker, the comment box on every change, and a shop picker dialog. Those writes
 * do not update the labels directly. Instead, the fragment listens on EventBus while resumed and
 * sets the shop, date, account and category labels from the events it receives. The is_expense
 * argument chooses expense or income categories and defaults to expense.
 */
package com.melrero.dr.wallet.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.AccountDialogs;
import app.dialog.ShopPickerDialog;
import app.wallet.edit.TransactionEditor;

import callback.CategoryPickCallback;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.ShopNode;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.ui.view.CategoryPicker;
import com.melrero.dr.wallet.util.CalendarUtils;

import java.util.Calendar;

import de.greenrobot.event.EventBus;
import edit.ShopEditListener;
import events.AccountChangedEvent;
import events.CategoryChangedEvent;
import events.ShopNameChangedEvent;
import events.TransactedAtChangedEvent;
import host.ModelHost;
import listener.SimpleTextWatcher;

/**
 * Form of an expense ("is_expense" true) or an income: category, shop, account, date and comment
 * of the host's entry. The amount is typed on the host's calculator.
 */
public class ReceiptInputFragment extends BaseFragment {
    public boolean isExpense;
    public TransactionEditor editor;
    protected TextView storeText;
    public TextView dateView;
    public TextView accountView;
    public EditText commentText;
    public CategoryPicker categoryPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_receipt_input, container, false);
        // With no arguments, or no is_expense key, the form is an expense form.
        isExpense = getArguments() == null || getArguments().getBoolean("is_expense", true);
        storeText = v.findViewById(R.id.store_text);
        dateView = v.findViewById(R.id.date);
        accountView = v.findViewById(R.id.paid_account);
        commentText = v.findViewById(R.id.comment);
        categoryPicker = v.findViewById(R.id.category_picker);
        // Like the transfer form, this form only works on a host that holds the entry.
        if (!(getActivity() instanceof ModelHost)) {
            // Returning early leaves editor null and no control wired, so nothing can write to a
            // missing entry.
            getActivity().finish();
            return v;
        }
        editor = ((ModelHost) getActivity()).getEditor();

        categoryPicker.setIsExpense(isExpense);
        // The picker starts on the editor's category and reports each pick back to it; byButton is
        // ignored here.
        categoryPicker.setSelectedCategory(editor.getCategory());
        categoryPicker.setPickListener(new CategoryPickCallback() {
            @Override
            public void onCategoryPicked(Category category, boolean byButton) {
                editor.setCategory(category);
            }
        });

        // An entry without an account shows an empty label.
        accountView.setText(editor.getAccount() == null ? "" : editor.getAccount().getName());
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountDialogs.showAccountDialog(getActivity(), new AccountDialogs.OnAccountSetListener() {
                    @Override
                    public void onAccountSet(Account account) {
                        editor.setAccount(account);
                    }
                }, true, false);
            }
        });

        // The label starts from the editor; later dates reach it only through
        // TransactedAtChangedEvent.
        dateView.setText(CalendarUtils.formatDateValue(editor.getTransactedAt(), 0));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the entry's current date. Calendar.MONTH and
                // DatePickerDialog both count months from zero, so the month passes through
                // unchanged; for example, March opens as 2.
                Calendar c = CalendarUtils.toCalendar(editor.getTransactedAt());
                new DatePickerDialog(getActivity(), R.style.dialog_base_style, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // The month is passed on zero-based, exactly as the picker reports it.
                        editor.setTransactedAt(CalendarUtils.createDate(year, month, day).getTime());
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The text is set before the watcher is added, so loading the note does not write it
        // straight back.
        commentText.setText(editor.getNote());
        commentText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                editor.setNote(s.toString());
            }
        });

        // The listener supplies the shop name, read when the label is filled and again each time
        // the dialog opens.
        setUpShopNameEditor(new ShopEditListener() {
            @Override
            public String getName() {
                return editor.getShopName();
            }

            @Override
            public void setShop(ShopNode.Shop shop) {
                editor.setShop(shop);
            }
        });
        return v;
    }

    /**
     * The shop is typed or picked from the shop history and nearby shops.
     */
    public void setUpShopNameEditor(final ShopEditListener listener) {
        storeText.setText(listener.getName());
        storeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read at click time, so the dialog opens with the current shop rather
                // than the one shown when the view was built.
                ShopPickerDialog.show(getActivity(), listener.getName(), new ShopPickerDialog.OnShopChosenListener() {
                    @Override
                    public void onShopChosen(String shopName) {
                        editor.setShopName(shopName);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    // The editor posts these before it changes the field, so the labels follow the events' values.
    public void onEvent(ShopNameChangedEvent event) {
        storeText.setText(event.shopName);
    }

    public void onEvent(TransactedAtChangedEvent event) {
        dateView.setText(CalendarUtils.formatDateValue(event.transactedAt, 0));
    }

    public void onEvent(AccountChangedEvent event) {
        // An event without an account leaves the old name on screen.
        if (event.account != null)
            accountView.setText(event.account.getName());
    }

    public void onEvent(CategoryChangedEvent event) {
        categoryPicker.setSelectedCategory(event.category);
        // Forces a redraw so the new selection shows.
        categoryPicker.invalidate();
    }
}
