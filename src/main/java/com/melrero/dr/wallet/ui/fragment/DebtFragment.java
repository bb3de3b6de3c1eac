/*
 * Shows the total owed on credit cards and, below it, a ReceiptListFragment limited to receipts
 * from one day after today to the end of the current period. loadCreditBalance sums the balances
 * in the background and posts the result to balanceView. Tapping the balance row opens
 * AccountDetailActivity for credit accounts only.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.receipt.ReceiptTransfer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.AccountDetailActivity;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.TaskExecutor;

/**
 * クレジットカード残高と今後の明細一覧を表示する画面。
 */
public class DebtFragment extends BaseFragment {

	public TextView balanceView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_counter, container, false);

		balanceView = (TextView) root.findViewById(R.id.credit_balance);
		loadCreditBalance();

		// 履歴の一覧をインクルード
		if (savedInstanceState == null) {
			// Added only on first creation. After recreation the fragment manager restores the
			// list fragment, and adding it again would stack a second copy.
			getFragmentManager().beginTransaction().add(R.id.content_frame, createReceiptListFragment()).commit();
		}
		root.findViewById(R.id.item_credit_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountDetailActivity.class);
                intent.putExtra("credit_only", true);
                startActivity(intent);
            }
        });

		return root;
	}

	public static TextView getBalanceView(DebtFragment fragment) {
		return fragment.balanceView;
	}

	/**
	 * クレジットカードの残高を集計して表示
	 */
	public final void loadCreditBalance() {
		TaskExecutor.executeSafely(new AsyncTask<Object, Object, Integer>() {

			@Override
			public Integer doInBackground(Object... params) {
				int balance = 0;
				// Adds the current balance of every credit-card account returned by findAllSorted;
				// all other accounts are skipped.
				for (Account a : Account.findAllSorted(true, false)) {
					if (a.isCreditCard()) {
						balance += a.getCurrentBalance();
					}
				}
				return balance;
			}

			@Override
			public void onPostExecute(Integer result) {
				// The sum is shown negated: card balances of -30000 and -5000 total -35000 and
				// display as 35000.
				AnimationUtil.setScoreText(getBalanceView(DebtFragment.this), - result);
			}
		});
	}

	/**
	 * 履歴の一覧をインクルード
	 */
	private Fragment createReceiptListFragment() {
		Fragment f = new ReceiptListFragment();

		// The range starts one day from today and ends at periodEnd of the current period's start;
		// it is normalized before going into the filter.
		ReceiptTransfer.ReceiptTransferFilter filter = new ReceiptTransfer.ReceiptTransferFilter(new DateRange(CalendarUtils.daysFromToday(1),
                CalendarUtils.periodEnd(CalendarUtils.currentPeriodStart())).normalize());
		Bundle args = new Bundle();
		args.putSerializable("receipt_list_setting", filter);
		f.setArguments(args);
		return f;
	}

}
