/*
 * Backs an account-editing list in which each row shows an account's name and balance, with
 * controls to reorder, rename, adjust the balance, delete, and include the account in the total.
 * The adapter edits the list passed to setAccounts in place, so callers see the new order through
 * getAccounts. Deletion goes through DeleteConfirmListener and then FinalDeleteListener, which
 * ends in disableAccount and removeAccount. After a move, lastMoved holds the two swapped
 * positions so that the next bind can animate them.
 */
package app.account.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.AccountDialogs;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.ToastHelper;
import callback.IntCallback;
import app.dialog.AmountDialog;
import app.dialog.TextInputDialog;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountEditAdapter extends RecyclerView.Adapter<AccountEditAdapter.AccountEditViewHolder> {

	/**
	 * Starts empty and immutable, so the move and remove methods need setAccounts to supply a list
	 * that supports remove and add.
	 */
	public List<Account> accounts = Collections.emptyList();
	public Context context;
	public LayoutInflater inflater;
	/**
	 * Holds the upper and lower positions from the last moveUp or moveDown. It is null until the
	 * first move.
	 */
	public Pair<Integer, Integer> lastMoved;

	public AccountEditAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return this.accounts.size();
	}

	@Override
	public void onBindViewHolder(AccountEditViewHolder holder, int position) {
		final Account account = this.accounts.get(position);

		holder.nameText.setText(account.getName());
		// Recycled holders keep the visibility from their previous row, so each branch sets both
		// views explicitly.
		if(account.isEc()) {
			holder.balanceText.setText("----");
			holder.balanceButton.setVisibility(View.GONE);
			holder.includeCheckBox.setVisibility(View.GONE);
		} else {
			AnimationUtil.setScoreText(holder.balanceText, account.getCurrentBalance());
			holder.balanceButton.setVisibility(View.VISIBLE);
			holder.includeCheckBox.setVisibility(View.VISIBLE);
		}
		// INVISIBLE keeps the button's space in the layout. With a single account, both the up and
		// down buttons are hidden.
		if (position == 0) {
			holder.upButton.setClickable(false);
			holder.upButton.setVisibility(View.INVISIBLE);
		} else {
			holder.upButton.setClickable(true);
			holder.upButton.setVisibility(View.VISIBLE);
		}
		if (position == getItemCount() - 1) {
			holder.downButton.setClickable(false);
			holder.downButton.setVisibility(View.INVISIBLE);
		} else {
			holder.downButton.setClickable(true);
			holder.downButton.setVisibility(View.VISIBLE);
		}

		// Listeners capture the account rather than the position, so the move methods look the
		// index up again when clicked.
		holder.upButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveUp(account);
			}
		});

		holder.downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDown(account);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(account);
			}
		});

		holder.renameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenameDialog(account);
			}
		});
		
		holder.balanceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBalanceDialog(account);
			}
		});

		// Example: moveUp from index 3 sets lastMoved to (2, 3). The moved row, now at 2, plays
		// pass_up, and the row now at 3 plays pass_down.
		if(this.lastMoved!=null) {
			if(this.lastMoved.first == position) {
				Animation a = AnimationUtils.loadAnimation(this.context, R.anim.pass_up);
				holder.itemView.setAnimation(a);
				a.startNow();
			} else if(this.lastMoved.second == position) {
				Animation a = AnimationUtils.loadAnimation(this.context, R.anim.pass_down);
				holder.itemView.setAnimation(a);
				a.startNow();
			}
		}
		
		String name = account.getName();
		// Accounts with one of these four fixed names cannot be deleted or renamed here.
		if((name.equals("現金") || name.equals("カード") || name.equals("その他") || name.equals("銀行"))) {
			holder.deleteButton.setVisibility(View.GONE);
			holder.renameButton.setVisibility(View.GONE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.renameButton.setVisibility(View.VISIBLE);
		}

		// Clearing the listener first stops setChecked on a recycled checkbox from writing into
		// the previous row's account.
		holder.includeCheckBox.setOnCheckedChangeListener(null);
		holder.includeCheckBox.setChecked(!account.isExcludedFromTotal());	
		holder.includeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Checked means included, so the value is stored inverted and persisted at once.
				account.setExcludedFromTotal(!isChecked);
				account.update();
			}
		});
	}

	@Override
	public AccountEditViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new AccountEditViewHolder(this.inflater.inflate(R.layout.adapter_account_edit, parent, false));
	}

	/**
	 * The new name is set before validation. A non-zero error resource shows a toast and skips the
	 * save; otherwise the account is saved and every row is rebound.
	 */
	public final void showRenameDialog(final Account account) {
		TextInputDialog.show(this.context,
				account.getName(),
				"口座名を入力",
				new TextInputDialog.TextCallback() {
					@Override
					public void onTextEntered(String newName) {
						if (newName == null || newName.length() == 0) {
							ToastHelper.showToast("口座名を入力してください");
						}
						account.setName(newName);
						if (account.getValidationErrorStringResId() != 0) {
							ToastHelper.showResourceToast(account
									.getValidationErrorStringResId());
							return;
						}
						account.save();
						notifyDataSetChanged();
					}
				});
	}

	public final void showBalanceDialog(final Account account) {
		AmountDialog.show(context, null, new IntCallback() {
			@Override
			public void onResult(Integer value) {
				AccountDialogs.adjustBalance(context, account, value);
				notifyDataSetChanged();
			}
		}, account.getCurrentBalance());
	}
	
	/**
	 * The checkbox is handed on, and its state at the final confirmation decides whether history
	 * is deleted.
	 */
	public final void showDeleteDialog(final Account account) {
		View view = View.inflate(this.context,
				R.layout.dialog_content_delete_account, null);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);

		Dialogs.createBuilder(this.context).setView(view)
				.setPositiveButton("はい", new DeleteConfirmListener(this, account, checkbox))
				.setNegativeButton("いいえ", null).show();
	}

	/**
	 * For aggregated accounts, the remote unregister must succeed before the account is disabled
	 * locally. A response whose isOK is false is routed to failure with a null error.
	 */
	public final void disableAccount(final Account account, final boolean deleteHistory) {
		if (account.isAccountAggregation()) {
			DrWalletApi.getService().unregisterAggregation(
					account.getGuId(), new Callback<DrWalletApi.SimpleResponse>() {
						@Override
						public void success(DrWalletApi.SimpleResponse result,
								Response response) {
							if (!result.isOK()) {
								failure(null);
								return;
							}

							account.disable(deleteHistory);
                            removeAccount(account);
						}
						
						@Override
						public void failure(RetrofitError error) {
							ErrorHandler.showError(error);
						}
					});
		} else {
			account.disable(deleteHistory);
			removeAccount(account);
		}
	}

    public final void removeAccount(Account account) {
        // An account already removed, e.g. by a second confirmed dialog, is skipped.
        int position = accounts.indexOf(account);
        if (position < 0) {
            return;
        }
        accounts.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Position 0, or -1 for an account not in the list, returns unchanged. A full rebind refreshes
     * the end-row buttons.
     */
    public final void moveUp(Account a) {
		int position = accounts.indexOf(a);
		if (position <= 0) {
			return;
		}

		// 一つ前の口座と入れ替え
		accounts.remove(position);
		accounts.add(position - 1, a);
		this.lastMoved = new Pair<Integer, Integer>(position - 1, position);
		this.notifyDataSetChanged();
	}

	/**
	 * Example: moving index 1 in four rows reinserts it at 2 and sets lastMoved to (1, 2).
	 */
	public final void moveDown(Account a) {
		int position = accounts.indexOf(a);
		if (position >= accounts.size() - 1) {
			return;
		}

		// 一つ後の口座と入れ替え
		accounts.remove(position);
		accounts.add(position + 1, a);
		this.lastMoved = new Pair<Integer, Integer>(position, position + 1);
		this.notifyDataSetChanged();
	}

	public List<Account> getAccounts() {
		return this.accounts;
	}

	/**
	 * The caller's list is kept as is, so later moves and removals change it directly.
	 */
	public void setAccounts(List<Account> items) {
		this.accounts = items;
		this.notifyDataSetChanged();
	}

	public static class AccountEditViewHolder extends RecyclerView.ViewHolder {
	    public TextView nameText;
	    public TextView balanceText;
	    public View upButton;
	    public View downButton;
	    public View deleteButton;
	    public View renameButton;
	    public View balanceButton;
	    public CheckBox includeCheckBox;
	
	    public AccountEditViewHolder(View view) {
	        super(view);
	        this.nameText = (TextView) view.findViewById(R.id.sub_text);
	        this.balanceText = (TextView) view.findViewById(R.id.balance_text);
	        this.upButton = view.findViewById(R.id.up_button);
	        this.downButton = view.findViewById(R.id.down_button);
	        this.renameButton = view.findViewById(R.id.rename_button);
	        this.balanceButton = view.findViewById(R.id.balance_button);
	        this.deleteButton = view.findViewById(R.id.delete_button);
	        this.includeCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
	    }
	}
}
