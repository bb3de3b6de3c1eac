/*
 * Binds one transfer entry into a row where the user can confirm or change its category and its
 * counterpart account before it is saved. bind copies the entry's category and account into
 * fields. The row popups replace those fields through picker dialogs, and the two buttons read the
 * fields when tapped, so selectItem receives whatever the popups last chose. updateCategoryViews
 * redraws from the category field and has to run after that field changes. The help icon wired in
 * the constructor only shows an explanatory dialog.
 */
package ui.holder;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import callback.CategoryPickCallback;
import app.dialog.AccountDialogs;
import app.dialog.CategoryPickerDialog;
import app.receipt.TransferEntry;
import com.afollestad.materialdialogs.MaterialDialog;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.util.FontCache;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.TransactionSelectionHandler;

public class AccountTransferViewHolder extends ActionViewHolder<TransferEntry> {
	
	/**
	 * The current category choice for this row. Each bind resets it to the entry's category, and
	 * the category picker replaces it.
	 */
	public Category category;
	/**
	 * The current counterpart account. Each bind resets it to entry.counterpartAccount, and the
	 * account dialog replaces it.
	 */
	public Account account;
	public TextView labelView;
	public TextView categoryName;
	public TextView saveLabel;
	public View accountButton;
	public View categoryButton;
	public View accountRow;
	public View categoryRow;
	public TextView accountLabel;
	public TextView iconView;

	public AccountTransferViewHolder(View itemView) {
		super(itemView);
		
		itemView.findViewById(R.id.share_receipt_image_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new MaterialDialog.Builder(context)
				.content("口座連携で明細から口座振替か判別できないものが表示されます。\n口座間移動やクレジットカード引き落とし電子マネーチャージなどの場合は「振替」をタップしてください")
				.positiveText("OK")
				.show();
			}
		});
		iconView = (TextView)itemView.findViewById(R.id.transfer_category_icon);
		labelView = (TextView)itemView.findViewById(R.id.account_transfer_icon);
		
		saveLabel = (TextView)itemView.findViewById(R.id.save_label);
		categoryName = (TextView)itemView.findViewById(R.id.transfer_category_name);
		accountLabel = (TextView)itemView.findViewById(R.id.account_label);
		categoryRow = itemView.findViewById(R.id.category_row);
		accountRow = itemView.findViewById(R.id.account_row);
		
		categoryButton = itemView.findViewById(R.id.category_button);
		accountButton = itemView.findViewById(R.id.transfer_account_button);
		
		// Both views use the icon font, so the transfer glyph and the category icon codes render
		// as symbols rather than letters.
		iconView.setTypeface(FontCache.getTypeface(FontCache.FontName.FONTELLO));
		labelView.setTypeface(FontCache.getTypeface(FontCache.FontName.FONTELLO));
		labelView.setText(IconGlyphs.transferIcon);
	}
	
	@Override
	public void bind(final TransferEntry entry) {
		super.bind(entry);
		
		// entry.category and entry.counterpartAccount must be non-null, because their methods are
		// called below without checks.
		category = entry.category;
		account = entry.counterpartAccount;
		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadItem(entry);
				// category is read from the field at tap time rather than captured at bind, so a
				// category picked from the row popup is the one passed on.
				handlerRef.get().selectItem(entry, new TransactionSelectionHandler.PendingAction(3, category));
			}
		});
		accountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadItem(entry);
				handlerRef.get().selectItem(entry, new TransactionSelectionHandler.PendingAction(2, account));
			}
		});
		// The wording and colour follow entry.category, not the category field, so they stay the
		// same when the user picks another category.
		saveLabel.setText((entry.category.isExpense() ? "支出" : "収入") + "として保存する");
		saveLabel.setTextColor(context.getResources().getColor(entry.category.isExpense() ? R.color.expense_color : R.color.income_color));
		accountLabel.setText((entry.category.isExpense() ? "振込先" : "振込元") + ":" + account.getName());
		
		// Listeners are set again on every bind so that a reused holder does not keep closures
		// over the previous entry.
		updateCategoryViews();
		bindCategoryClick(entry);
		bindAccountClick(entry);
	}

	public final void updateCategoryViews() {
		iconView.setText(category.getIconCode());
		iconView.setBackgroundColor(category.getColor());
		categoryName.setText("カテゴリ:" + category.getName());
	}
	
	public final void bindCategoryClick(final TransferEntry entry) {
		categoryRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(context, view);
				popupMenu.getMenu().add("カテゴリを変更する");
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						
						// Only the field and the category views change here, and nothing is saved.
						// The new value reaches the handler on the next button tap.
						CategoryPickerDialog.show(context, entry.isExpense, new CategoryPickCallback() {
							@Override
							public void onCategoryPicked(Category category, boolean pickedExpense) {
								AccountTransferViewHolder.this.category = category;
								updateCategoryViews();
							}
						});
						
						return true;
					}
				});
				popupMenu.show();
			}
		});
	}
	public final void bindAccountClick(final TransferEntry entry) {
		accountRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(context, view);
				// The menu item, and the label set below, use the same recipient-or-source wording
				// as bind, chosen by whether entry.category is an expense.
				popupMenu.getMenu().add((entry.category.isExpense() ? "振込先" : "振込元") + "を変更する");
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						
						AccountDialogs.showAccountDialog(context, new AccountDialogs.OnAccountSetListener() {
							@Override
							public void onAccountSet(Account account) {
								AccountTransferViewHolder.this.account = account;
								accountLabel.setText((entry.category.isExpense() ? "振込先" : "振込元") + ":" + account.getName());
							}
						}, true, false);
						
						return true;
					}
				});
				popupMenu.show();
			}
		});
	}
}
