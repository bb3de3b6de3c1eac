/*
 * Lets the user tick which entries are shown: a leading entry with a null id, then each account in
 * sorted order. The choice is stored in PrefStore. showAccountPicker builds the list and
 * preselects entries flagged in PrefStore.topAccounts. The dialog keeps selectedIndices current on
 * every tick. OK passes the list of ids to saveSelection, which writes the flags, touches the
 * database cache and notifies the callback. Cancel writes nothing.
 */
package app.dialog;

import callback.SelectionCallback;

import android.content.Context;

import app.db.DatabaseHelper;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.PrefStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountMultiSelector
{
    public Context context;
	  public SelectionCallback callback;
	  /**
	   * Holds positions in the shown list, not account ids. It is null until showAccountPicker
	   * runs, and saveSelection needs it set.
	   */
	  public Integer[] selectedIndices;

	  public AccountMultiSelector(Context context, SelectionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Position i of l is the id of list entry i, so each id is stored as true exactly when its
     * position is ticked. Example: ids [null, 4, 9] with ticks {0, 2} store null→true, 4→false and
     * 9→true, and set displayTopAccounts to true. With no ticks, every id is stored as false and
     * displayTopAccounts is false.
     */
    public final void saveSelection(List<Integer> l){
        List<Integer> selectedAccounts = Arrays.asList(selectedIndices);

        for (int i = 0; i < l.size(); i++) {
            Integer accountId = l.get(i);
            PrefStore.topAccounts.put(accountId, selectedAccounts.contains(i));
        }
        PrefStore.displayTopAccounts.put(selectedAccounts.size() != 0);
        DatabaseHelper.touchCache();
        this.callback.onSelectionChanged();
    }

	  public void showAccountPicker() {
        List<CharSequence> accountNames = new ArrayList();
        final List<Integer> selectedAccounts = new ArrayList();
        final List<Integer> accountIds = new ArrayList();

        accountNames.add("総資産");
        if (PrefStore.topAccounts.get(null).booleanValue()) {
            selectedAccounts.add(accountNames.size() - 1);
        }

        // Keeps accountIds aligned with accountNames: index 0 is the leading entry, which is keyed
        // by null in topAccounts.
        accountIds.add(null);
        for (Account account : Account.findAllSorted()) {
            accountNames.add(account.getName());
            if (PrefStore.topAccounts.get(account.getId()).booleanValue()) {
                selectedAccounts.add(accountNames.size() - 1);
            }
            accountIds.add(account.getId());
        }
        selectedIndices = selectedAccounts.toArray(new Integer[selectedAccounts.size()]);
        new MaterialDialog.Builder(this.context)

            .items(accountNames.toArray(new CharSequence[accountNames.size()]))
            .title("表示する口座を選択")
            .itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] texts) {
                    // alwaysCallMultiChoiceCallback makes this run on every tick, so
                    // selectedIndices tracks the current ticks; returning true accepts the change.
                    setSelectedIndices(AccountMultiSelector.this, which);
                    return true;
                }
            })
            .alwaysCallMultiChoiceCallback()
            .positiveText("OK")
            .onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction action) {
                    // accountIds is captured when the list is built, so saved positions map to the
                    // ids shown in this dialog.
                    confirmSelection(AccountMultiSelector.this, accountIds);
                }
            })
            .negativeText("キャンセル")
            .show();
    }

    public static void setSelectedIndices(AccountMultiSelector selector, Integer[] i) {
        selector.selectedIndices = i;
    }

    public static void confirmSelection(AccountMultiSelector selector, List<Integer> accountIdList) {
        selector.saveSelection(accountIdList);
    }
}
