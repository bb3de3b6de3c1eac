/*
 * Feeds the account widget's list from an AccountWidgetData snapshot. onDataSetChanged replaces
 * the snapshot with a fresh load, and the count, the row views and the item ids are all read from
 * that snapshot by position.
 */
package widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.StringUtil;

import receipt.AccountWidgetData;

/**
 * The account widget's list: one row per account with its balance. A row's fill-in intent adds
 * its account_id to the widget's AccountDetailActivity template.
 */
public class AccountRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * Not final, because onDataSetChanged swaps it for a new load. accounts and balances are read
     * at the same index, so they must have the same length and the same order.
     */
    private AccountWidgetData data;

    public AccountRemoteViewsFactory(Context context, AccountWidgetData data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void onCreate() {
    }

    // AccountWidget.refreshList asks for this.
    @Override
    public void onDataSetChanged() {
        data = AccountWidgetData.load();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return data.accounts.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.wdg_account_row);
        row.setTextViewText(R.id.textName, data.accounts.get(position).getName());
        row.setTextViewText(R.id.textBalance, StringUtil.formatYen(data.balances.get(position)));
        row.setOnClickFillInIntent(R.id.row, new Intent().putExtra("account_id", data.accounts.get(position).getId()));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The account id is the item id. With hasStableIds true, the host can match rows across
        // reloads by this id.
        return data.accounts.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
