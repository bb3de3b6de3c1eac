/*
 * First deletion confirmation. Its positive button opens an irreversible-action warning whose
 * confirm button gets a FinalDeleteListener built from this adapter, account and checkbox.
 */
package app.account.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.Dialogs;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
		public final AccountEditAdapter adapter;
		public final Account account;
		public final CheckBox checkBox;
		
		public DeleteConfirmListener(AccountEditAdapter adapter, Account account, CheckBox checkBox) {
			super();
			this.adapter = adapter;
			this.account = account;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Dialogs.createBuilder(this.adapter.context)
				.setMessage("この操作は元に戻せません、よろしいですか？")
				.setPositiveButton("はい", new FinalDeleteListener(this))
				.setNegativeButton("キャンセル", null).show();
		}
	};
