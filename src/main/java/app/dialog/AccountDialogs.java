/*
 * Shows a dialog for picking one account from an AccountListAdapter list and passes the choice to
 * the caller's listener. While the dialog is open, a ListReloader subscribed on the default
 * EventBus reloads that list on each AccountChangedEvent. Dismissing the dialog unregisters the
 * subscriber.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.AccountManageActivity;
import com.melrero.dr.wallet.util.Dialogs;

import app.view.AccountListAdapter;

import de.greenrobot.event.EventBus;
import events.AccountChangedEvent;

public class AccountDialogs {
    public interface OnAccountSetListener {
        void onAccountSet(Account account);
    }

    /**
     * Both flags go to the adapter unchanged, and the dialog is already showing when it is
     * returned.
     */
    public static AlertDialog showAccountDialog(final Context context, final OnAccountSetListener listener, boolean undecided, boolean extraOption) {
        final AccountListAdapter accountListAdapter = new AccountListAdapter(context, undecided, extraOption);
        final AlertDialog show = Dialogs.createBuilder(context)
            .setView(accountListAdapter)
            .setPositiveButton("口座を追加する", new DialogInterface.OnClickListener() {
                // Opens the account management screen; as with any AlertDialog button, the press
                // also closes this dialog.
                public void onClick(DialogInterface dialogInterface, int n) {
                    context.startActivity(new Intent(context, AccountManageActivity.class));
                }
            })
            .setTitle("口座を選択")
            .setNegativeButton("キャンセル", null)
            .show();

        // This is set after show() so the callback can reach the dialog: the account goes to the
        // caller first, and then the dialog closes.
        accountListAdapter.setOnAccountSetListener(new OnAccountSetListener() {
            public void onAccountSet(final Account account) {
                listener.onAccountSet(account);
                show.dismiss();
            }
        });

        // event subscriber, registered while the dialog is shown
        final Object o = new ListReloader(accountListAdapter);
        // Each call makes a new ListReloader, so each open dialog has its own subscriber bound to
        // its own adapter.
        if (!EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().register(o);
        }
        // Unregistering on dismiss stops later events from reloading a closed dialog's adapter and
        // drops the bus's reference to the subscriber.
        show.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(final DialogInterface dialogInterface) {
                if (EventBus.getDefault().isRegistered(o)) {
                    EventBus.getDefault().unregister(o);
                }
            }
        });
        show.getWindow().getDecorView().setTop(100);
        return show;
    }

    /**
     * The dialog's subscriber. A public class, as the event bus calls onEvent by reflection and
     * cannot reach an anonymous class's method.
     */
    public static class ListReloader {
        private final AccountListAdapter accountListAdapter;

        ListReloader(AccountListAdapter accountListAdapter) {
            this.accountListAdapter = accountListAdapter;
        }

        /**
         * The bus calls this for each AccountChangedEvent posted while the subscriber is
         * registered.
         */
        public void onEvent(final AccountChangedEvent accountChangedEvent) {
            accountListAdapter.reload();
        }
    }
}
