/*
 * Lists accounts in a RecyclerView, one row per Account showing its name and current balance.
 * BaseListAdapter holds the list and passes each row to onBindItem, which hands the account to
 * AccountHolder.bind.
 */
package app.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.AnimationUtil;

import ui.holder.BaseBindingHolder;

public class AccountAdapter extends BaseListAdapter<Account, AccountAdapter.AccountHolder> {

    public static class AccountHolder extends BaseBindingHolder<Account, Integer> {

        public TextView balanceView;
        public TextView nameView;

        public AccountHolder(View itemView) {
            super(itemView);
            balanceView = itemView.findViewById(R.id.text_balance);
            nameView = itemView.findViewById(R.id.text_title);
        }

        @Override
        public void bind(Account item) {
            // The balance text is blanked before super.bind so a reused row does not keep the
            // previous account's figure. The name is set directly from the account.
            balanceView.setText("");
            nameView.setText(item.getName());
            super.bind(item);
        }

        @Override
        public Integer loadData(Account item) {
            // Reads the balance from the account. bindData is the matching hook that writes such a
            // value into balanceView through AnimationUtil.setScoreText.
            return item.getCurrentBalance();
        }

        @Override
        public void bindData(Integer value) {
            AnimationUtil.setScoreText(balanceView, value);
        }
    }

    public AccountAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindItem(AccountHolder holder, Account item, int position) {
        holder.bind(item);
    }

    @Override
    public AccountHolder onCreateItemHolder(LayoutInflater inflater,
                                            ViewGroup parent, int viewType) {
        return new AccountHolder(inflater.inflate(R.layout.layout_accounts1, parent, false));
    }
}
