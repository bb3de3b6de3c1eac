/*
 * Shows a text dialog for entering a name, with a list below it of names already used in stored
 * transactions; the list updates as the user types. showSearchDialog builds the views and the
 * dialog, bindSearchInput wires typing, Enter and the first load, and loadSuggestionsTask runs
 * each query in the background. The list has at most one live query: each task is remembered on
 * the ListView, and a newer one cancels it. When a shop is given, names used at that shop are
 * listed first.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.db.QueryBuilder;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.List;

public class SuggestionDialogs {
    public interface OnSearchSubmitListener {
        void onSubmit(String str);
    }

    public static void loadSuggestionsTask(final ArrayAdapter<String> arrayAdapter, final ListView listView, final ProgressBar progressBar, String text, final Integer shopId) {

        // The tag holds the last task started for this list. cancel(false) lets its query finish,
        // but a cancelled AsyncTask skips onPostExecute, so stale results never reach the adapter.
        AsyncTask<?, ?, ?> previous = (AsyncTask<?, ?, ?>) listView.getTag(R.id.suggestion_list);
        if (previous != null) {
            previous.cancel(false);
        }
        AsyncTask<String, Void, List<String>> task = new AsyncTask<String, Void, List<String>>() {
            protected void onPreExecute() {
                arrayAdapter.clear();
                arrayAdapter.notifyDataSetChanged();
                // Removing the footer first keeps a single progress footer when queries overlap.
                listView.removeFooterView(progressBar);
                listView.addFooterView(progressBar);
            }

            protected List<String> doInBackground(String... strings) {
                String term = StringUtil.escapeQuotes(strings[0]);
                List<String> arrayList = new ArrayList();
                // Each row is a distinct name plus a flag for whether it was used at shopId.
                // Example: shopId 7 adds shop_id = 7 as is_that_shop and orders flagged rows
                // first, newest first within each group. With no shop, rows are ordered by date
                // alone.
                QueryBuilder queryBuilder = new QueryBuilder(Transaction.class).addColumn("distinct name", DataType.STRING)
                    .addRaw("shop_id = " + String.valueOf(shopId) + " as is_that_shop")
                    .whereBoolean("is_deleted", Boolean.valueOf(false))
                    .appendWhere("name is not null")
                    .orderBy(shopId == null ? "created_at desc" : "is_that_shop desc, created_at desc");
                if (term != null) {
                    queryBuilder.appendWhere(String.format("(name like '%%%s%%' or name like '%%%s%%')", new Object[]{term, StringUtil.toKatakana(term)}));
                }
                for (Object[] row : queryBuilder.queryRaw("loadAutoComplete", false)) {
                    String name = (String) row[0];
                    // Empty names are dropped here, since the where clause only excludes nulls.
                    if (name != null && name.length() > 0) {
                        arrayList.add(name);
                    }
                }
                return arrayList;
            }

            protected void onPostExecute(List<String> items) {
                listView.removeFooterView(progressBar);
                arrayAdapter.addAll(items);
                arrayAdapter.notifyDataSetChanged();
            }
        };
        listView.setTag(R.id.suggestion_list, task);
        TaskExecutor.executeSafely(task, new String[]{text});
    }
    public static void loadSuggestions(ArrayAdapter<String> arrayAdapter,
        ListView listView,
        ProgressBar progressBar,
        String str,
        Integer shopId){
        loadSuggestionsTask(arrayAdapter, listView, progressBar, str, shopId);
    }

    /**
     * The first load runs with no term, so it lists every name. The keyboard is requested after
     * that load has started.
     */
    public static void bindSearchInput(final Context context,
        final androidx.appcompat.app.AlertDialog dialog,
        ArrayAdapter arrayAdapter,
        ListView listView,
        ProgressBar progressBar,
        final EditText input,
        final Integer shopId,
        final SuggestionDialogs.OnSearchSubmitListener listener){
        
        // Each edit starts a new query and cancels the earlier one, so only the latest results
        // are shown in the list.
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                SuggestionDialogs.loadSuggestions(arrayAdapter, listView, progressBar,
                    input.getText().toString(), shopId);
            }
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        });

        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    // Only ACTION_DOWN is handled, so one press of Enter submits the raw text once
                    // and closes the dialog.
                    listener.onSubmit(input.getText().toString());
                    dialog.dismiss();
                    return true;
                }
                else return false;
            }
        });

        loadSuggestionsTask(arrayAdapter, listView, progressBar, null, shopId);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
            .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSearchDialog(Context context,
        String str,
        Shop shop,
        final SuggestionDialogs.OnSearchSubmitListener listener){
        View dialogView = View.inflate(context, R.layout.dialog_suggestion_list, null);
        final EditText input = dialogView.findViewById(R.id.text_input);

        input.setText(str);
        input.setSelection(input.getText().length());

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);

        ListView listView = dialogView.findViewById(R.id.suggestion_list);

        // A placeholder footer is added before setAdapter, because older Android versions allow
        // addFooterView later only if a footer was present when the adapter was set; the progress
        // footer depends on this.
        listView.addFooterView(new View(context));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter(context, R.layout.item_simple_list);

        listView.setAdapter(arrayAdapter);

        final androidx.appcompat.app.AlertDialog dialog = Dialogs.createBuilder(context)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // OK submits the text as typed, and the button press closes the dialog.
                    listener.onSubmit(input.getText().toString());
                }
            })
            .setNegativeButton("キャンセル", null)
            .setView(dialogView)
            .create();

        dialog.getWindow().setSoftInputMode(20);

        // Passes the shop's id, or null when there is no shop; null only removes the shop-first
        // ordering.
        bindSearchInput(context,
            dialog,
            arrayAdapter,
            listView,
            progressBar,
            input,
            shop != null ? shop.getId() : null,
            listener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Footers sit after the adapter's rows, so positions at or past the count, such as
                // the progress footer, are ignored.
                if (arrayAdapter.getCount() != 0 && arrayAdapter.getCount() > i) {
                    dialog.dismiss();
                    listener.onSubmit((String) arrayAdapter.getItem(i));
                }
            }
        });
        dialog.show();
    }
}
