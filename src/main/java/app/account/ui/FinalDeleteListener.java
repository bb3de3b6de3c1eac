/*
 * Reads the delete-history checkbox when the final confirmation is pressed, and passes the account
 * and that flag to disableAccount.
 */
package app.account.ui;

import android.content.DialogInterface;

public class FinalDeleteListener implements DialogInterface.OnClickListener {
	public final DeleteConfirmListener confirm;

	public FinalDeleteListener(DeleteConfirmListener confirm) {
		super();
		this.confirm = confirm;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		confirm.adapter.disableAccount(confirm.account, confirm.checkBox.isChecked());
	}
}
