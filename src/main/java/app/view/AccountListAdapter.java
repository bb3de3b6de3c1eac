/*
 * A RecyclerView that owns its AccountAdapter. The constructor sets a vertical linear layout,
 * attaches the adapter and loads the sorted accounts at once, and reload refreshes them later. The
 * listener is set after construction, and the adapter is then told to rebind so that rows already
 * shown pick it up.
 */
package app.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.AccountAdapter;
import app.dialog.AccountDialogs;

import com.melrero.dr.wallet.db.model.Account;

import listener.SelectionListener;

/**
 * The account picker's list (app.dialog.AccountDialogs): each account with its balance; a tap
 * reports the account. undecided also lists accounts not synced yet (no guid), extraOption the
 * goal accounts too.
 */
public class AccountListAdapter extends RecyclerView {
    public final AccountAdapter adapter;
    public final boolean undecided;
    public final boolean extraOption;

    public AccountListAdapter(Context context, boolean undecided, boolean extraOption) {
        super(context);
        this.undecided = undecided;
        this.extraOption = extraOption;
        adapter = new AccountAdapter(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        // Accounts load before any listener exists; the rows bound now receive theirs from the
        // rebind in setOnAccountSetListener.
        reload();
    }

    public void setOnAccountSetListener(final AccountDialogs.OnAccountSetListener listener) {
        adapter.setListener(new SelectionListener<Account>() {
            @Override
            public void onSelected(Account account) {
                listener.onAccountSet(account);
            }
        });
        // Rows take the listener when they are bound.
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's items using the two flags fixed at construction, so each reload uses
     * the same filter.
     */
    public void reload() {
        adapter.setItems(Account.findAllSorted(undecided, extraOption));
    }
}
