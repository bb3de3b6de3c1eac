/*
 * Builds the dashboard card listing account balances: every account when aggregation is enabled,
 * otherwise only the accounts the user picked for the top screen. loadData picks the list, and
 * bindData reuses or inflates one row per summary, then sets each row's click and refresh-button
 * behaviour from its account type and aggregation status. The refresh button either queues a
 * server aggregation and animates its icon, or opens an amount dialog that adjusts the balance by
 * hand. The summary without an account is the total row, and its balance view is kept so manual
 * edits can animate the total too. The popup menu on the first row changes the selection and then
 * rebinds the card.
 */
package app.dashboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import listener.AnimationEndListener;
import callback.SelectionCallback;

import callback.IntCallback;

import app.dialog.AccountMultiSelector;
import app.dialog.AmountDialog;

import app.receipt.AccountSummary;
import app.receipt.PendingPayment;
import app.receipt.ReceiptTransfer;

import app.db.EntityRepository;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.AccountAggregationSync;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.ExecutionStatus;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.ui.activity.AccountDetailActivity;
import com.melrero.dr.wallet.ui.activity.AccountManageActivity;
import com.melrero.dr.wallet.ui.activity.DebtActivity;
import com.melrero.dr.wallet.ui.activity.MainActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptListActivity;
import com.melrero.dr.wallet.util.AccountDialogs;
import com.melrero.dr.wallet.util.AggregationHelper;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.ToastHelper;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 口座一覧セクション
 */
public class AccountSection extends Section {
    /**
     * Chooses between the full aggregated list with status rows and the user-managed top list. It
     * is read by shouldShow, loadData, bindData and the click listeners.
     */
    public boolean aggregationEnabled;

    public AccountSection(boolean aggregationEnabled) {
        this.aggregationEnabled = aggregationEnabled;
        // Only the manual mode logs whether the top balance card is currently shown or hidden.
        if (!aggregationEnabled) {
            Analytics.trackTagWithValue("トップ画面残高カード", PrefStore.displayTopAccounts.get() ? "表示" : "非表示");
        }
    }

    @Override
    public boolean shouldShow() {
        // With aggregation the card always shows; otherwise it depends on the display preference,
        // which bindData may switch off when there is nothing to list.
        return aggregationEnabled || PrefStore.displayTopAccounts.get();
    }

    @Override
    public CardViewHolder<List<AccountSummary>> createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new AccountViewHolder(inflater.inflate(R.layout.card_widget_account, parent, false), inflater);
    }

    public class AccountViewHolder extends CardViewHolder<List<AccountSummary>> {
        public LinearLayout container;
        public TextView balanceView;
        public LayoutInflater inflater;

        public AccountViewHolder(View itemView, LayoutInflater inflater) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.container);
            this.inflater = inflater;
        }

        @Override
        public List<AccountSummary> loadData(DateRange thisDateRange) {
            // Repeats the shouldShow test, so a holder bound after the preference turned off gets
            // an empty list, which bindData treats as the signal to hide.
            if (!aggregationEnabled && !PrefStore.displayTopAccounts.get()) {
                return Collections.emptyList();
            }

            if (aggregationEnabled) {
                return AccountSummary.loadAllAccounts();
            } else {
                return AccountSummary.loadVisibleAccounts();
            }
        }

        /**
         * Adds pending-payment rows only for aggregated credit-card accounts with at least one
         * receipt, and hides the container for anything else, including the total row. The
         * container is emptied before filling, so binding again rebuilds the rows instead of
         * appending duplicates.
         */
        public final void bindCreditCardRows(LinearLayout pendingPaymentsContainer, AccountSummary accountBalance) {
            if (accountBalance.account == null || !accountBalance.account.isAccountAggregation() || !accountBalance.account.isCreditCard() || accountBalance.receipts.size() <= 0) {
                pendingPaymentsContainer.setVisibility(View.GONE);
                return;
            }
            pendingPaymentsContainer.setVisibility(View.VISIBLE);
            pendingPaymentsContainer.removeAllViews();
            for (PendingPayment payment : accountBalance.receipts) {
                View pendingRow = inflater.inflate(R.layout.account_pending_payment, pendingPaymentsContainer, false);
                TextView payInText = (TextView) pendingRow.findViewById(R.id.pendingPayInText);
                TextView pendingAmountText = (TextView) pendingRow.findViewById(R.id.pendingAmountText);
                // Each row shows the scheduled debit date with its label, and the amount in yen.
                payInText.setText(CalendarUtils.formatDateValue(payment.pay_in, 0) + " 引き落とし予定額");
                pendingAmountText.setText(StringUtil.formatYen(payment.amount));
                pendingRow.findViewById(R.id.pendingDescText).setVisibility(View.VISIBLE);
                pendingPaymentsContainer.addView(pendingRow);
            }
        }

        @Override
        public void bindData(List<AccountSummary> balanceMaster) {
            // An empty list in manual mode means nothing is selected for the top screen. The
            // display preference is turned off only once a server update time has been stored;
            // either way the card is reported as hidden.
            if (!aggregationEnabled && balanceMaster.size() == 0) {
                if (PrefStore.lastServerUpdatedAt.get() != null) {
                    PrefStore.displayTopAccounts.put(false);
                }
                lastBoundAt = null;
                // The adapter drops the card now hidden (a rebind would load the same empty list
                // again, without end).
                notifyShown();
                return;
            }

            // Rows are recycled by position: the n-th summary reuses the n-th child of container
            // when one exists.
            int itemIndex = 0;

            for (AccountSummary accountBalance : balanceMaster) {
                View view;

                // A row is inflated only when the container has run out of children, and the
                // layout depends on the mode. A reused row is made visible again because the loop
                // at the end may have hidden it on an earlier bind.
                if (itemIndex >= container.getChildCount()) {
                    view =
                            inflater.inflate(aggregationEnabled ? R.layout.account_item : R.layout.account_item_manage, container, false);
                    container.addView(view);
                } else {
                    view = container.getChildAt(itemIndex);
                    view.setVisibility(View.VISIBLE);
                }

                // Clears any listener left from a previous bind, because some status groups below
                // set none.
                view.setOnClickListener(null);

                final TextView statusText = (TextView) view.findViewById(R.id.statusText);
                final TextView balanceText = (TextView) view.findViewById(R.id.balanceText);
                TextView textAccountType = (TextView) view.findViewById(R.id.textAccountType);
                final TextView scoreText = (TextView) view.findViewById(R.id.scoreText);
                ImageView iconRefresh = (ImageView) view.findViewById(R.id.iconRefresh);
                View bgRefresh = view.findViewById(R.id.bgRefresh);

                TextView textPeriod = (TextView) view.findViewById(R.id.textPeriod);

                // Keeps the total row's balance text so that loadBalance can animate the total
                // after a manual edit.
                if (accountBalance.account == null) {
                    balanceView = balanceText;
                }

                // In manual mode only the first row shows the menu icon that opens the account
                // popup.
                if (!aggregationEnabled && itemIndex == 0) {
                    View opMenuIcon = view.findViewById(R.id.opMenuIcon);
                    showPopupMenu(opMenuIcon);
                }

                String balanceStatus = "";
                if (accountBalance.account != null && accountBalance.account.isAccountAggregation()) {
                    // Integer division groups the status codes by their thousands digit. For
                    // example, 3102 / 1000 = 3 shows the account's message in blue and opens
                    // details, while 4xxx and 5xxx show the message in the error color. A code in
                    // any other group leaves the status text empty and the row without a click
                    // listener.
                    switch (accountBalance.account.getStatusCode() / 1000) {
                        case 2:
                            balanceStatus = "最終更新日:" + CalendarUtils.formatDateValue(accountBalance.account.getAggregationUpdatedAt(), 3);
                            statusText.setTextColor(context.getResources().getColor(R.color.dr_support_blue));
                            view.setOnClickListener(createDetailClickListener(accountBalance.account));
                            break;
                        case 3:
                            balanceStatus = accountBalance.account.getMessage();
                            statusText.setTextColor(context.getResources().getColor(R.color.dr_support_blue));
                            view.setOnClickListener(createDetailClickListener(accountBalance.account));
                            break;
                        case 4:
                        case 5:
                            balanceStatus = accountBalance.account.getMessage();
                            statusText.setTextColor(context.getResources().getColor(R.color.dr_error));
                            // In the error groups a bank row still opens details, while every
                            // other account type opens the repair dialog of
                            // AccountMenuClickListener.
                            if (accountBalance.account.isBank()) {
                                view.setOnClickListener(createDetailClickListener(accountBalance.account));
                            } else {
                                view.setOnClickListener(createBankClickListener(accountBalance.account));
                            }
                            break;
                    }
                    // Bank rows get a disabled, grey refresh button. Other aggregated accounts get
                    // an enabled button with the refresh icon, which also resets an icon swapped
                    // out on an earlier bind.
                    if (accountBalance.account.isBank()) {
                        bgRefresh.setEnabled(false);
                        bgRefresh.setBackgroundColor(context.getResources().getColor(R.color.dr_toolbar_text));
                    } else {
                        bgRefresh.setEnabled(true);
                        bgRefresh.setBackgroundColor(context.getResources().getColor(R.color.dr_support_blue_irregular));
                        iconRefresh.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_refresh_white_24dp));
                    }
                    bgRefresh.setAlpha(1.0f);
                    // Final copies are needed so the anonymous listener can capture this
                    // iteration's views and account.
                    final ImageView iconView = iconRefresh;
                    final View refreshButton = bgRefresh;
                    final AccountSummary accountToRefresh = accountBalance;
                    // When the status message carries the same text as the toast shown after a
                    // queued aggregation, the icon shows the network-check image and no refresh
                    // listener is attached.
                    if (balanceStatus.contains("取得中です")) {
                        iconRefresh.setImageResource(R.drawable.ic_network_check_white_24dp);

                    } else {
                        bgRefresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestAggregation(iconView, refreshButton, accountToRefresh.account);
                            }
                        });
                    }
                } else { // 口座連携対象ではない口座
                    // A row outside aggregation, including the total row, always opens the detail
                    // path; the total row's button gets only a placeholder image and no listener.
                    view.setOnClickListener(createDetailClickListener(accountBalance.account));
                    if (accountBalance.account == null) {
                        bgRefresh.setBackgroundColor(context.getResources().getColor(R.color.dr_toolbar_text));
                        iconRefresh.setImageResource(R.color.image_placeholder);

                    } else {
                        // A manually tracked account gets an edit icon, and its button opens the
                        // amount dialog instead of a server refresh.
                        bgRefresh.setBackgroundColor(context.getResources().getColor(R.color.dr_support_blue_irregular));
                        iconRefresh.setImageResource(R.drawable.ic_create_white_24dp);
                        iconRefresh.setAlpha(0.9f);
                        final AccountSummary accountToRefresh = accountBalance;
                        bgRefresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadBalance(accountToRefresh.account, balanceText);
                            }
                        });
                    }

                }


                bindCreditCardRows((LinearLayout) view.findViewById(R.id.pendingRows), accountBalance);
                statusText.setText(balanceStatus);
                // Set first, then overwritten below for credit card and EC accounts, which show
                // the 30-day expense instead of the balance.
                balanceText.setText(StringUtil.formatYen(accountBalance.balance));

                // Credit-card and EC rows show the 30-day expense in the secondary color. EC rows
                // show no score, and card rows show the net change.
                if (accountBalance.account != null && (accountBalance.account.isCreditCard() || accountBalance.account.isEc())) {
                    balanceText.setText(StringUtil.formatYen(accountBalance.summary.expense));
                    balanceText.setTextColor(context.getResources().getColor(R.color.text_secondary));
                    if (accountBalance.account.isEc()) {
                        scoreText.setText("----");
                    } else {
                        AnimationUtil.setScoreText(scoreText, accountBalance.summary.net());
                    }
                    textPeriod.setText("過去30日支出");
                } else {
                    // Other rows show the balance, using the secondary color for a negative one,
                    // together with the net change over 30 days.
                    if (accountBalance.balance >= 0) {
                        balanceText.setTextColor(context.getResources().getColor(R.color.text_primary));
                    } else {
                        balanceText.setTextColor(context.getResources().getColor(R.color.text_secondary));
                    }
                    AnimationUtil.setScoreText(scoreText, accountBalance.summary.net());
                    textPeriod.setText("30日前比");
                }

                // The row whose summary has no account is labelled as the total assets.
                textAccountType.setText(accountBalance.account == null ? "総資産" : accountBalance.account.getName());


                itemIndex++;
            }

            // Hides rows left over from a longer earlier list. For example, with 5 children and 3
            // summaries, children 3 and 4 become GONE but stay available for reuse.
            for (; itemIndex < container.getChildCount(); itemIndex++) {
                container.getChildAt(itemIndex).setVisibility(View.GONE);
            }
        }


        /**
         * The button is made unclickable and the icon spins until the server answers. A null body
         * goes through failure(null), so the button is re-enabled and the error handler gets a
         * null error. If the server will run the job, a sync starts and the button stays disabled
         * with the icon left spinning. Otherwise the toast gives the wait in minutes, and the icon
         * and button are restored.
         */
        public final void requestAggregation(final ImageView icon, final View button, Account account) {
            button.setClickable(false);
            AnimationUtil.spinAndFade(icon);
            DrWalletApi.getService().enqueueAggregation(account.getGuId(), new Callback<ExecutionStatus>() {
                @Override
                public void success(ExecutionStatus executionStatus, Response response) {
                    if (executionStatus == null) {
                        failure(null);
                        return;
                    }
                    if (executionStatus.will_execute) {
                        ToastHelper.showToast("取得中です");
                        AccountAggregationSync.sync();
                        button.setClickable(false);
                    } else {
                        ToastHelper.showToast("再度実行するには" + executionStatus.minutes_till_execute + "分お待ちください");
                        startRefreshAnimation(icon);
                        button.setClickable(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    button.setClickable(true);
                    ErrorHandler.showErrorMessage(context, error);
                    startRefreshAnimation(icon);
                }
            });
        }

        /**
         * Used for aggregated non-bank rows in the error groups: a tap opens the repair-or-details
         * dialog instead of navigating directly.
         */
        public final View.OnClickListener createBankClickListener(Account account) {
            return new AccountMenuClickListener(this, account);
        }

        /**
         * EC accounts look up the shop ids stored in the ecShops preference under the account id.
         * An empty list shows a toast asking for a sync; otherwise the receipt list opens,
         * filtered by the name of the first stored shop. In manual mode inside MainActivity, the
         * total row switches to tab 3 instead of opening a screen. Everything else opens the
         * account detail screen, with account_id added only when there is an account.
         */
        public final View.OnClickListener createDetailClickListener(final Account selectedAccount) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedAccount != null && selectedAccount.isEc()) {
                        PrefStore.KeyedPref ecShops = PrefStore.ecShops;
                        if (((List) ecShops.get(selectedAccount.getId())).size() == 0) {
                            ToastHelper.showToast("同期してください");
                        } else {
                            Intent intent = new Intent(context, ReceiptListActivity.class);
                            ReceiptTransfer.ReceiptTransferFilter filter = new ReceiptTransfer.ReceiptTransferFilter(null, EntityRepository.forClass(Shop.class).findByGuid((Integer) ((List) ecShops.get(selectedAccount.getId())).get(0)).getName());
                            intent.putExtra("receipt_list_setting", filter);
                            context.startActivity(intent);
                        }
                    } else if (selectedAccount == null && !aggregationEnabled && context instanceof MainActivity) {
                        ((MainActivity) context).switchTab(3);
                    } else if (selectedAccount != null && selectedAccount.isCreditCard()) {
                        // A card opens the debt screen: the cards' unpaid total and the entries to come.
                        context.startActivity(new Intent(context, DebtActivity.class));
                    } else {
                        Intent intent = new Intent(context, AccountDetailActivity.class);
                        if (selectedAccount != null) {
                            intent.putExtra("account_id", selectedAccount.getId());
                        }
                        context.startActivity(intent);
                    }
                }
            };
        }

        /**
         * Waits 700 ms so the spin can finish, then fades the icon out over 100 ms, swaps in the
         * refresh drawable and fades it back in over 100 ms.
         */
        public final void startRefreshAnimation(final ImageView icon) {
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtil.fadeOutWithListener(icon, 100, new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            icon.setImageResource(R.drawable.ic_refresh_white_24dp);
                            AnimationUtil.fadeInFor(icon, 100);
                        }
                    });
                }
            }, 700);
        }

        /**
         * Both balances are read before the dialog opens so that the animations start from the old
         * values. The total animates by the same difference as the account. For example, an
         * account going from 10000 to 12000 moves a total of 50000 to 52000. A null result means
         * the dialog was dismissed, and nothing changes.
         */
        public final void loadBalance(final Account account, final TextView balanceText) {
            final Integer prevAccountBalance = account.getCurrentBalance();
            final Integer prevTotalBalance = Account.getCurrentBalance(null);
            AmountDialog.show(context, null, new IntCallback() {
                @Override
                public void onResult(Integer newBalance) {
                    if (newBalance == null) {
                        return;
                    }
                    AccountDialogs.adjustBalance(context, account, newBalance);
                    AnimationUtil.animateNumberText(balanceText, prevAccountBalance, newBalance, 1);
                    AnimationUtil.animateNumberText(balanceView, prevTotalBalance, prevTotalBalance + (newBalance - prevAccountBalance), 1);
                }
            }, prevAccountBalance);
        }

        /**
         * When the selection changes, the card is rebound from its held item with lastBoundAt
         * cleared.
         */
        public final void showAccountSetupDialog() {
            new AccountMultiSelector(context, new SelectionCallback() {
                @Override
                public void onSelectionChanged() {
                    lastBoundAt = null;
                    bind(item);
                }
            }).showAccountPicker();
        }

        /**
         * Clears the top-screen flag for the total (the null key) and for every account, and turns
         * the card's display preference off. It then rebinds, which follows the empty-list path in
         * bindData, and the toast says the change can be undone in settings.
         */
        public final void resetAccountSettings() {
            PrefStore.topAccounts.put(null, false);
            for (Account account : Account.findAllSorted()) {
                PrefStore.topAccounts.put(account.getId(), false);
            }
            PrefStore.displayTopAccounts.put(false);
            lastBoundAt = null;
            bind(item);
            ToastHelper.showToast("設定より元に戻せます");
        }

        /**
         * The menu offers three actions: choose the accounts, revert them all, or open account
         * management. The click handler returns false for each of them.
         */
        public final void showPopupMenu(View opMenuIcon) {
            opMenuIcon.setVisibility(View.VISIBLE);
            opMenuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.inflate(R.menu.menu_account_popup);//Inflating the Popup using xml file
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menuItemAccountSetup:
                                    showAccountSetupDialog();
                                    break;
                                case R.id.menuItemAccountRevert:
                                    resetAccountSettings();
                                    break;
                                case R.id.menuItemSetting:
                                    context.startActivity(new Intent(context, AccountManageActivity.class));
                                    break;
                            }
                            return false;
                        }
                    });

                    popup.show();//showing popup menu
                }
            });
            opMenuIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tap on an aggregated row in an error state. The dialog's positive button asks for
     * the aggregation error details, which requires the holder's context to be an Activity because
     * of the cast. The negative button follows the same navigation as the detail listener, using
     * the tapped view.
     */
    public class AccountMenuClickListener implements View.OnClickListener {
        public final AccountViewHolder holder;
        public final Account account;

        public AccountMenuClickListener(AccountViewHolder holder, Account account) {
            this.holder = holder;
            this.account = account;
        }

        @Override
        public void onClick(View v) {
            Dialogs.createBuilder(holder.context)
                    .setMessage("口座連携で問題が発生しています、修正しますか？")
                    .setPositiveButton("はい", new AccountRepairListener(this))
                    .setNegativeButton("口座詳細を見る", new AccountDetailLinkListener(this, v))
                    .show();
        }

        public class AccountDetailLinkListener implements DialogInterface.OnClickListener {
            public final AccountMenuClickListener menuListener;
            public final View v;

            public AccountDetailLinkListener(AccountMenuClickListener menuListener, View v) {
                this.menuListener = menuListener;
                this.v = v;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuListener.holder.createDetailClickListener(menuListener.account).onClick(v);
            }
        }

        public class AccountRepairListener implements DialogInterface.OnClickListener {
            public final AccountMenuClickListener menuListener;

            public AccountRepairListener(AccountMenuClickListener menuListener) {
                this.menuListener = menuListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AggregationHelper.fetchAggregationErrorInfo((Activity) menuListener.holder.context, menuListener.account);
            }
        }
    }
}
