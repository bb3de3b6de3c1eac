/*
 * Lists saved templates in a vertical RecyclerView and lets the user add new ones. loadTemplates
 * fetches the rows in a background task and hands them to the adapter when it finishes. The add
 * button opens a dialog where each field is filled through its own picker dialog, and all of them
 * write into one Template created when the dialog opens. The positive button saves that template
 * and, if the save succeeds, puts it at the top of the adapter without reloading the list.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.receipt.CategorizedItem;

import app.account.ui.TransactionAdapter;

import app.dialog.AmountDialog;
import app.dialog.CategoryPickerDialog;
import app.dialog.ShopPickerDialog;
import app.dialog.SuggestionDialogs;

import callback.IntCallback;
import callback.CategoryPickCallback;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Template;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.List;

import app.db.EntityRepository;
import app.db.QueryBuilder;

public class TemplateFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public TransactionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragm_template, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        adapter = new TransactionAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The load runs asynchronously, so the adapter attached just above stays empty until
        // onPostExecute fills it.
        loadTemplates();
        view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInputDialog();
            }
        });
        // Logged each time the view is created, recreations included.
        Analytics.trackLog("テンプレート画面閲覧");
        return view;
    }

    public final void openInputDialog() {
        // A fresh Template is made for each dialog. The picker callbacks below all write into this
        // object and the positive button saves it, so any field the user never picks keeps
        // whatever the Template constructor left there.
        final Template template = new Template();
        Dialogs.createInflatedBuilder(getActivity(), R.layout.dialog_template_input, new Dialogs.ViewInitializer() {
            @Override
            public void initView(View dialogView) {
                final TextView amountView = (TextView) dialogView.findViewById(R.id.amountView);
                final TextView categoryView = (TextView) dialogView.findViewById(R.id.category);
                final TextView shopView = (TextView) dialogView.findViewById(R.id.shopView);
                final TextView nameView = (TextView) dialogView.findViewById(R.id.txtName);

                amountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AmountDialog.show(getActivity(), null, new IntCallback() {
                            @Override
                            public void onResult(Integer estimatedAmount) {
                                // The picked amount is stored on the template and shown in yen
                                // format in the dialog's amount view.
                                template.setAmount(estimatedAmount);
                                amountView.setText(StringUtil.formatYen(estimatedAmount.intValue()));
                            }
                        }, null);
                    }
                });
                categoryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A small first dialog asks for the kind. Its positive button opens the
                        // category picker with true and its negative button with false, and both
                        // paths store the picked category's id and show its name.
                        Dialogs.createBuilder(getActivity()).setPositiveButton("支出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CategoryPickerDialog.show(getActivity(), true, new CategoryPickCallback() {
                                    @Override
                                    public void onCategoryPicked(Category category, boolean byButton) {
                                        template.setCategoryId(category.getId());
                                        categoryView.setText(category.getName());
                                    }
                                });
                            }
                        }).setNegativeButton("収入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CategoryPickerDialog.show(getActivity(), false, new CategoryPickCallback() {
                                    @Override
                                    public void onCategoryPicked(Category category, boolean byButton) {
                                        template.setCategoryId(category.getId());
                                        categoryView.setText(category.getName());
                                    }
                                });
                            }
                        }).show();
                    }
                });
                shopView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The template's current shop name is passed to the picker, so it receives
                        // the last choice made in this dialog.
                        ShopPickerDialog.show(getActivity(), template.getShopName(), new ShopPickerDialog.OnShopChosenListener() {
                            @Override
                            public void onShopChosen(String shopName) {
                                template.setShopName(shopName);
                                shopView.setText(shopName);
                            }
                        });
                    }
                });
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with the shop, the current transaction name is passed in, and the
                        // submitted text replaces it on both the template and the view.
                        SuggestionDialogs.showSearchDialog(getActivity(), template.getTransactionName(), null, new SuggestionDialogs.OnSearchSubmitListener() {
                            @Override
                            public void onSubmit(String text) {
                                template.setTransactionName(text);
                                nameView.setText(text);
                            }
                        });
                    }
                });
            }
        }).setPositiveButton("入力", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The save runs here on the UI thread, unlike the load, and it is attempted
                // whatever fields were set.
                persist(template);
            }
        }).setNegativeButton("キャンセル", null).show();
    }

    public final void loadTemplates() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<CategorizedItem>>() {
            @Override
            public List<CategorizedItem> doInBackground(Object... params) {
                // Only rows whose is_deleted is false are selected, ordered by id from highest to
                // lowest; the result is wrapped by CategorizedItem.wrapAll for the adapter.
                QueryBuilder query = new QueryBuilder(Template.class).select("id").whereEquals("is_deleted", Boolean.FALSE)
                        .orderBy("id desc");
                return CategorizedItem.wrapAll(EntityRepository.forClass(Template.class).findAllByQuery(query));
            }

            @Override
            public void onPostExecute(List<CategorizedItem> receiptItems) {
                // onPostExecute runs on the UI thread, so the adapter can be given the result and
                // redrawn in full here.
                adapter.setTransactions(receiptItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public final void persist(Template template) {
        // save reports whether the template was written; on false the list is left unchanged and
        // nothing is shown to the user. On success the new item goes in front of the rows the
        // id-descending load placed.
        if (template.save()) {
            adapter.prependItem(new CategorizedItem(template));
        }
    }
}
