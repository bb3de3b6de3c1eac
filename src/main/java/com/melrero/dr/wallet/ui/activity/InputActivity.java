package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.ui.TabPagerAdapter;
import app.wallet.edit.TransactionEditor;

import callback.ResultCallback;

import com.google.android.material.tabs.TabLayout;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.PeriodicSchedule;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Template;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.view.CalculatorPanel;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.Date;

import de.greenrobot.event.EventBus;
import events.DateChangedEvent;
import host.ModelHost;
import listener.AmountChangeListener;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import transfer.AccountTransferModel;
import transfer.CategoryTransferModel;
import transfer.DateTransferModel;
import transfer.InputTextModel;
import transfer.TransferModel;

/**
 * Manual input: income, expense and transfer tabs over one entry, whose amount is typed on the
 * calculator; its done key saves. Extras: "transacted_at" (a Date or a long), "template" (a
 * Template filling the form) or "periodic_schedule" (a PeriodicSchedule: the entry is sent to the
 * server as the schedule's receipt instead of being saved).
 */
public class InputActivity extends ToolbarActivity implements ModelHost, DateTransferModel,
        AccountTransferModel, CategoryTransferModel, InputTextModel {
    private static final int[] PAGE_TYPES = {2, 4, 8};

    public TransactionEditor editor;
    public ViewPager pager;
    public CalculatorPanel calculator;
    public Template template;
    public PeriodicSchedule schedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        setupToolbar();
        template = (Template) getIntent().getSerializableExtra("template");
        schedule = (PeriodicSchedule) getIntent().getSerializableExtra("periodic_schedule");
        editor = createEditor();

        calculator = new CalculatorPanel(this);
        ((ViewGroup) findViewById(R.id.calculator_container)).addView(calculator);
        if (editor.getAmount() != 0) {
            calculator.setAmount(editor.getAmount());
        }
        calculator.setOnAmountChangeListener(new AmountChangeListener() {
            @Override
            public void onAmountChanged(Integer amount) {
                editor.setAmount(amount);
            }
        });
        calculator.setOnDoneClickListener(new CalculatorPanel.OnDoneClickListener() {
            @Override
            public void onDone(Integer amount) {
                save();
            }
        });

        pager = findViewById(R.id.view_pager);
        pager.setAdapter(createPagerAdapter());
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
        pager.setCurrentItem(pageOf(editor.getType()), false);
        // Added after the first page is shown, so opening an entry keeps its category.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                editor.setType(typeOf(position));
            }
        });
    }

    /** A new entry on the given date, filled from the template when there is one. */
    public TransactionEditor createEditor() {
        Object at = getIntent().getExtras() == null ? null : getIntent().getExtras().get("transacted_at");
        Date date = at instanceof Long ? new Date((Long) at) : at instanceof Date ? (Date) at : new Date();
        TransactionEditor editor = new TransactionEditor(schedule != null ? schedule.receipt.base_time : date);
        editor.setChangeListener(EventBus.getDefault());
        if (template != null) {
            Category category = template.getCategoryId() == null ? null : Category.find(template.getCategoryId());
            if (category != null) {
                editor.setType(category.isExpense() ? 4 : 2);
                editor.setCategory(category);
            }
            if (template.getAmount() != null) {
                editor.setAmount(template.getAmount());
            }
            editor.setShopName(template.getShopName());
        }
        return editor;
    }

    /** Income, expense and transfer; a periodic input has no transfer tab. */
    public FragmentStatePagerAdapter createPagerAdapter() {
        return new TabPagerAdapter(getSupportFragmentManager(), schedule != null);
    }

    public int typeOf(int page) {
        return PAGE_TYPES[page];
    }

    public int pageOf(int type) {
        return type == 2 ? 0 : type == 4 ? 1 : 2;
    }

    public void save() {
        if (schedule != null) {
            saveSchedule();
            return;
        }
        editor.save(this, new ResultCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel saved) {
                // The editor has no item name, so a template's name is given to the new item here.
                if (template != null && template.getTransactionName() != null && saved instanceof Receipt) {
                    Transaction item = ((Receipt) saved).getTransactions().get(0);
                    item.setName(template.getTransactionName());
                    item.save();
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public final void saveSchedule() {
        schedule.setReceiptData(editor.getTransactedAt(), editor.getShopName(), editor.getAccount());
        schedule.setTransactionData(null, editor.getAmount(), editor.getCategory());
        int errorStringResId = schedule.getValidationErrorStringResId();
        if (errorStringResId != 0) {
            ToastHelper.showResourceToast(errorStringResId);
            return;
        }
        DrWalletApi.getService().postPeriodicSchedule(schedule, new Callback<DrWalletApi.SimpleResponse>() {
            @Override
            public void success(DrWalletApi.SimpleResponse simpleResponse, Response response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandler.showError(error);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an entry that exists already can be deleted.
        if (editor.editingReceipt != null || editor.editingTransfer != null) {
            menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, "削除");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            if (editor.editingReceipt != null) {
                editor.editingReceipt.softDelete();
            } else {
                editor.editingTransfer.softDelete();
            }
            setResult(RESULT_OK);
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public TransferModel getModel() {
        return this;
    }

    @Override
    public TransactionEditor getEditor() {
        return editor;
    }

    @Override
    public Date getDate() {
        return editor.getTransactedAt();
    }

    @Override
    public void setDate(Date date) {
        editor.setTransactedAt(date);
        EventBus.getDefault().post(new DateChangedEvent(date));
    }

    @Override
    public Account getAccount() {
        return editor.getFromAccount();
    }

    @Override
    public void setAccount(Account account) {
        editor.setFromAccount(account);
    }

    @Override
    public Account getCategory() {
        return editor.getToAccount();
    }

    @Override
    public void setCategory(Account account) {
        editor.setToAccount(account);
    }

    @Override
    public String getInputText() {
        return editor.getNote();
    }

    @Override
    public void onInputChanged(String text) {
        editor.setNote(text);
    }
}
