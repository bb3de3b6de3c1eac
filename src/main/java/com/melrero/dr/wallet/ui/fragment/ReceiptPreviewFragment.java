/*
 * Shows the receipts, account transfers and transactions of one date range in a RecyclerView and
 * lets each row be edited, recategorized, excluded from the summary or deleted through a bottom
 * sheet. loadReceipts queries the range off the main thread, but only when the repository reports
 * changes since the last load. If the host activity is a ReceiptSelectionHost, scrolling and row
 * taps report the current entry to it, and a finished load scrolls back to the host's selection.
 * onResume loads and registers on EventBus and onPause unregisters. refresh reloads and posts a
 * RangeChangedEvent, and clear cancels a pending load.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.ReceiptListAdapter;
import callback.CategoryPickCallback;
import callback.ExcludeCallback;
import app.db.EntityRepository;
import app.dialog.CategoryPickerDialog;
import app.dialog.TextInputDialog;
import events.RangeChangedEvent;
import events.TransactionUpdatedEvent;
import app.receipt.ReceiptListItem;
import app.receipt.ReceiptTransfer;
import ui.ReceiptSelectionHost;
import listener.RowActionListener;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.LinkResponse;
import com.melrero.dr.wallet.api.model.ReceiptMistakes;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.AccountTransfer;
import com.melrero.dr.wallet.db.model.BaseModel;
import com.melrero.dr.wallet.db.model.Category;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.db.model.Transaction;
import com.melrero.dr.wallet.ui.activity.ImagePreviewActivity;
import com.melrero.dr.wallet.ui.activity.InputActivity;
import com.melrero.dr.wallet.ui.activity.MobileOrderEditActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptTransferEditActivity;
import com.melrero.dr.wallet.ui.activity.TransactionEditActivity;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.melrero.dr.wallet.util.ToastHelper;
import com.cocosw.bottomsheet.BottomSheet;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReceiptPreviewFragment extends RangedFragment {

	/**
	 * Time the last load began. Null forces the next loadReceipts to query; onDestroyView resets
	 * it so a recreated view, whose adapter starts empty, is filled again.
	 */
	public Date lastLoadedAt;
	public RecyclerView recyclerView;
	public ReceiptListAdapter adapter;
	public View rootView;
	/**
	 * Kept so that clear() can cancel the load still running.
	 */
	public AsyncTask<Object, Object, List<ReceiptListItem>> loadTask;

	public LinearLayoutManager layoutManager;

	/**
	 * On each scroll, reports the last visible row to a ReceiptSelectionHost. The guards skip -1,
	 * which LinearLayoutManager returns when no row is visible, and any position outside the
	 * adapter's current items.
	 */
	public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Reads layoutManager before the host check, so this listener needs onCreateView to
			// have created the layout manager.
			int lastVisible = layoutManager.findLastVisibleItemPosition();

			if (!(getActivity() instanceof ReceiptSelectionHost)) {
				return;
			}

			if (lastVisible < 0) {
				return;
			}

			if (lastVisible >= adapter.getItemCount()) {
				return;
			}

			ReceiptSelectionHost host = (ReceiptSelectionHost) getActivity();
			host.onReceiptSelected(adapter.getItem(lastVisible));

		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
	};

	/**
	 * Row handlers from the adapter. Each one opens a bottom sheet whose menu item ids choose the
	 * action, and every editor is started with request code 0.
	 */
	public final RowActionListener rowListener = new RowActionListener() {
		@Override
		public void onTransaction(View view, final Transaction transaction) {
			// A transaction with a null name is titled "品目未設定".
			new BottomSheet.Builder(getActivity())
					.title(transaction.getName() == null ? "品目未設定" : transaction.getName())
					.sheet(R.menu.sheet_transaction)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case R.id.menu_edit:
									Intent intent = new Intent(getActivity(), TransactionEditActivity.class);
									intent.putExtra("transaction_id", transaction.getId());
									startActivityForResult(intent, 0);
									break;
								case R.id.menu_change_category:
									changeTransactionCategory(transaction);
									break;
								case R.id.menu_exclude_summary:
									excludeTransaction(transaction);
									break;
								case R.id.menu_delete:
									deleteTransaction(transaction);
									break;
							}
						}
					}).show();

			// Runs as soon as the sheet is shown, so the host's selection follows the tapped row
			// whatever the user picks.
			selectEntry(transaction);
		}

		@Override
		public void onTransfer(View view, final AccountTransfer transfer) {
			Account toAccount = transfer.getToAccount();
			Account fromAccount = transfer.getFromAccount();

			// A transfer into a goal account is titled "<name>の貯金" and gets the goal menu; any
			// other transfer is titled "from → to".
			String title = toAccount.isGoalAccount()
					? toAccount.getName() + "の貯金"
					: fromAccount.getName() + " → " + toAccount.getName();

			new BottomSheet.Builder(getActivity())
					.title(title)
					.sheet(toAccount.isGoalAccount() ? R.menu.sheet_goal_transfer : R.menu.sheet_transfer)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case R.id.menu_edit:
									Intent intent = new Intent(getActivity(), ReceiptTransferEditActivity.class);
									intent.putExtra("transfer_id", transfer.getId());
									startActivityForResult(intent, 0);
									break;
								case R.id.menu_delete:
									deleteTransfer(transfer);
									break;
								case R.id.menu_exclude_summary:
									excludeTransfer(transfer);
									break;

							}
						}
					}).show();

			selectEntry(transfer);
		}

		@Override
		public void onReceipt(View view, final Receipt receipt) {

			// The shop comes from the first transaction, so the receipt must hold at least one, or
			// get(0) throws.
			Shop shop = receipt.getTransactions().get(0).getShop();

			new BottomSheet.Builder(getActivity())
					.title(shop == null ? "店舗未設定" : shop.getName())
					.sheet(receipt.hasImage() ? R.menu.sheet_receipt_image : R.menu.sheet_receipt)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case R.id.input:
									Intent intent = new Intent(getActivity(), TransactionEditActivity.class);
									intent.putExtra("receipt_id", receipt.getId());
									startActivityForResult(intent, 0);
									break;
								case R.id.menu_show_preview:
									showReceiptImage(receipt);
									break;
								case R.id.menu_report_mistake:
									sendMistakeReport(receipt);
									break;
								case R.id.menu_edit:
									openReceiptById(receipt.getId());
									break;
								case R.id.menu_change_category:
									changeReceiptCategory(receipt);
									break;
								case R.id.menu_exclude_summary:
									excludeReceipt(receipt);
									break;
								case R.id.menu_delete:
									deleteReceipt(receipt);
									break;
							}
						}
					}).show();
		}
	};

	/**
	 * Skips the query when a load has already run and EntityRepository reports no update after
	 * lastLoadedAt. Otherwise it starts a new task and keeps it in loadTask.
	 */
	private void loadReceipts() {
		if (lastLoadedAt != null && !EntityRepository.isUpdatedAfter(lastLoadedAt)) {
			return;
		}

		loadTask = new AsyncTask<Object, Object, List<ReceiptListItem>>() {
			@Override
			public List<ReceiptListItem> doInBackground(Object... params) {

				try {
					// short delay so that a cancel from clear() can take effect before querying.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (isCancelled()) {
					return null;
				}

				// save last loaded timestamp.
				lastLoadedAt = new Date();
				return ReceiptListItem.findInRange(getRange());
			}

			@Override
			public void onPostExecute(List<ReceiptListItem> items) {
				// A null activity means the fragment was detached while the query ran. A null list
				// means the task saw its cancel flag.
				if (getActivity() == null) {
					return;
				}
				if (items == null) {
					return;
				}

				adapter.setItems(items);
				int position = 0;

				// scroll to the selected entry, or to the first item already in the adapter.
				if (getActivity() instanceof ReceiptSelectionHost) {
					position = findSelectedPosition();
				} else {
					position = findPositionInList(items);
				}

				// A position of -1 means no match, and the list keeps its scroll position.
				if (position >= 0) {
					layoutManager.scrollToPositionWithOffset(position, 0);
				}

				// Runs after setItems, so the padding is worked out from the new last item.
				updateListPadding();
			}
		};

		TaskExecutor.executeSafely(loadTask);
	}

	/**
	 * The cast requires a ReceiptSelectionHost activity. It returns -1 when nothing is selected or
	 * the selection is not among the adapter's items, which depends on how ReceiptListItem matches
	 * in indexOf.
	 */
	public final int findSelectedPosition() {
		ReceiptSelectionHost host = (ReceiptSelectionHost) getActivity();
		ReceiptTransfer receipt = host.getSelected();

		if (receipt == null) {
			return -1;
		}

		return adapter.indexOf(new ReceiptListItem(receipt));
	}

	/**
	 * Returns the index within items of the first element the adapter contains, or -1 for an empty
	 * list or no match.
	 */
	public final int findPositionInList(List<ReceiptListItem> items) {
		for (int i = 0; i < items.size(); i++) {
			ReceiptListItem item = items.get(i);
			if (adapter.indexOf(item) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reloads the receipt by id; if it is gone, nothing opens. A receipt with a mobile-order shop
	 * id opens MobileOrderEditActivity, and any other opens ReceiptTransferEditActivity.
	 */
	public final void openReceiptById(Integer receiptId) {
		Receipt receipt = EntityRepository.forClass(Receipt.class).findById(receiptId);
		if (receipt == null) {
			return;
		}

		Intent intent;

		if (receipt.getMobileOrderShopId() == null) {
			intent = new Intent(getActivity(), ReceiptTransferEditActivity.class);
		} else {
			intent = new Intent(getActivity(), MobileOrderEditActivity.class);
		}

		intent.putExtra("receipt_id", receiptId);
		startActivityForResult(intent, 0);
	}

	/**
	 * Requests an image link for the receipt's GuId while a progress dialog shows, then opens
	 * ImagePreviewActivity with that link as "url". API errors go to ErrorHandler.
	 */
	public final void showReceiptImage(final Receipt receipt) {
		DrWalletApi.getService().getReceiptImage(receipt.getGuId(), new DrWalletApi.ProgressCallback<LinkResponse>(getActivity(), "しばらくお待ちください", true) {
			@Override
			public void onSuccess(LinkResponse response, Response rawResponse) {
				Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
				intent.putExtra("url", response.getLink());
				getActivity().startActivity(intent);
			}

			@Override
			public void onError(RetrofitError error) {
				ErrorHandler.showError(error);
			}
		});
	}


	/**
	 * Collects a mistake report in two dialogs. The multi-choice list sets flags by their index in
	 * ReceiptMistakes.MISTAKES, all unchecked at first. "送信" then asks for detail text, and only
	 * entering that text posts the report. Cancelling either dialog sends nothing.
	 */
	public final void sendMistakeReport(final Receipt receipt) {
		final ReceiptMistakes mistakes = new ReceiptMistakes();
		mistakes.setReceiptId(receipt.getGuId());

		String[] items = ReceiptMistakes.MISTAKES;
		boolean[] mistakeStatus = new boolean[items.length];

		Dialogs.createBuilder(getActivity())
				.setTitle("間違っている部分を選択してください")
				.setMultiChoiceItems(items, mistakeStatus, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// set errors
						mistakes.setMistake(which, isChecked);
					}
				})
				.setNegativeButton("キャンセル", null)
				.setPositiveButton("送信", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						TextInputDialog.create(getActivity(), "", "詳細", "間違いの詳細をお書きください",
								true, new TextInputDialog.TextCallback() {
							@Override
							public void onTextEntered(String text) {

								mistakes.setDetail(text);
								ReceiptMistakes.ReceiptMistakeReport report = new ReceiptMistakes.ReceiptMistakeReport(mistakes);

								DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse> callback = new DrWalletApi.ProgressCallback<DrWalletApi.SimpleResponse>(getActivity(), "しばらくお待ちください", true) {
									@Override
									public void onSuccess(DrWalletApi.SimpleResponse o, Response response) {
										ToastHelper.showToast("送信されました");
									}

									@Override
									public void onError(RetrofitError error) {
										ErrorHandler.showError(error);
									}
								};

								DrWalletApi.getService().postMistakenReceipt(report, callback);
							}
						});
					}
				}).show();
	}

	/**
	 * Sets bottom padding to the root view's measured height minus the px value of 103 dp plus 48
	 * dp per count of the last item. For example, a count of 3 gives 247 dp. If that converts to
	 * 494 px and the root measures 1200 px, the padding is 706 px. A negative result is clamped to
	 * 0, and an empty adapter leaves the padding unchanged.
	 */
	public final void updateListPadding() {
		if (adapter.getItemCount() <= 0) {
			return;
		}

		// bottom padding lets the last entry scroll up to the top of the list.
		ReceiptListItem lastItem = (ReceiptListItem) adapter.getItem(adapter.getItemCount() - 1);
		int padding = (int) rootView.getMeasuredHeight() - AnimationUtil.dpToPx(103 + lastItem.count * 48).intValue();
		if (padding < 0) {
			padding = 0;
		}

		recyclerView.setPadding(0, 0, 0, padding);
	}

	/**
	 * Turns a row's entry into a ReceiptTransfer of id, a flag and transactedAt. It passes true
	 * for receipts, and a transaction is reported as its parent receipt. It passes false for
	 * transfers, and other model types are ignored.
	 */
	public final void selectEntry(BaseModel entry) {
		if (!(getActivity() instanceof ReceiptSelectionHost)) {
			return;
		}

		ReceiptSelectionHost host = (ReceiptSelectionHost) getActivity();
		if (entry instanceof Receipt) {
			host.onReceiptSelected(new ReceiptTransfer(entry.getId(), true, ((Receipt) entry).getTransactedAt()));
		} else if (entry instanceof AccountTransfer) {
			host.onReceiptSelected(new ReceiptTransfer(entry.getId(), false, ((AccountTransfer) entry).getTransactedAt()));
		} else if (entry instanceof Transaction) {
			Transaction transaction = (Transaction) entry;
			host.onReceiptSelected(new ReceiptTransfer(transaction.getReceiptId(), true, transaction.getReceipt().getTransactedAt()));
		}
	}


	/**
	 * Each button reports its choice through the callback; a dialog dismissed without a button
	 * calls neither.
	 */
	public final void showExcludeDialog(final ExcludeCallback callback) {
		Dialogs.createBuilder(getActivity())
				.setMessage("集計から除外すると、収支などの集計から除外されるようになります。")
				.setTitle("集計設定")
				.setPositiveButton("除外する", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExcludeChosen(true);
					}
				})
				.setNegativeButton("除外しない", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExcludeChosen(false);
					}
				})
				.show();
	}

	/**
	 * The new flag is saved at once and the list is redrawn; nothing is reloaded.
	 */
	public final void excludeTransfer(final AccountTransfer transfer) {
		showExcludeDialog(new ExcludeCallback() {
			@Override
			public void onExcludeChosen(boolean exclude) {
				transfer.setExcludedFromSummary(exclude);
				transfer.save();
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A receipt has no flag of its own here, so the choice is saved on each of its transactions.
	 */
	public final void excludeReceipt(final Receipt receipt) {
		showExcludeDialog(new ExcludeCallback() {
			@Override
			public void onExcludeChosen(boolean exclude) {
				for (Transaction transaction : receipt.getTransactions()) {
					transaction.setExcludedFromSummary(exclude);
					transaction.save();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public final void excludeTransaction(final Transaction transaction) {
		showExcludeDialog(new ExcludeCallback() {
			@Override
			public void onExcludeChosen(boolean exclude) {
				transaction.setExcludedFromSummary(exclude);
				transaction.save();
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The row is removed locally after the soft delete, without a reload.
	 */
	public final void deleteReceipt(final Receipt receipt) {
		Dialogs.createBuilder(getActivity())
				.setMessage("このレシートを削除しますか？")
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is rebuilt from the receipt's id and date after the soft delete
						// so the adapter can drop that entry.
						receipt.softDelete();
						ReceiptListItem item = new ReceiptListItem(receipt.getId(), true, receipt.getTransactedAt());
						adapter.removeItem(item);
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("キャンセル", null)
				.show();
	}

	/**
	 * The parent receipt is looked up before the transaction is soft-deleted.
	 */
	public final void deleteTransaction(final Transaction transaction) {
		Dialogs.createBuilder(getActivity())
				.setMessage("この品目を削除しますか？")
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Receipt receipt = transaction.getReceipt();
						transaction.softDelete();
						// If no transactions remain, the whole receipt row is dropped. Otherwise
						// only that receipt is redrawn.
						if (receipt.getTransactions().size() == 0) {
							ReceiptListItem item = new ReceiptListItem(receipt.getId(), true, receipt.getTransactedAt());
							adapter.removeItem(item);
							adapter.notifyDataSetChanged();
						} else {
							adapter.onTransactionDeleted(receipt);
						}
					}
				})
				.setNegativeButton("キャンセル", null)
				.show();
	}

	public final void deleteTransfer(final AccountTransfer transfer) {
		Dialogs.createBuilder(getActivity())
				.setMessage("この口座振替を削除しますか?")
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						transfer.softDelete();
						// False marks the rebuilt row as a transfer, the same flag selectEntry
						// uses, so it matches the transfer's row.
						ReceiptListItem item = new ReceiptListItem(transfer.getId(), false, transfer.getTransactedAt());
						adapter.removeItem(item);
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("キャンセル", null)
				.show();
	}

	/**
	 * The picker opens on the expense or income side of the first transaction's category. This
	 * requires at least one transaction with a category. A null pick means the picker was
	 * dismissed and nothing changes.
	 */
	public final void changeReceiptCategory(final Receipt receipt) {
		boolean isExpenseFirst = receipt.getTransactions().get(0).getCategory().isExpense();

		CategoryPickerDialog.show(getActivity(), isExpenseFirst, new CategoryPickCallback() {
			@Override
			public void onCategoryPicked(Category category, boolean isExpense) {
				if (category == null) {
					return;
				}

				receipt.setCategory(category);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The picker opens on the transaction's current expense or income side. A picked category is
	 * saved before the redraw.
	 */
	public final void changeTransactionCategory(final Transaction transaction) {
		boolean isExpense = transaction.getCategory().isExpense();

		CategoryPickerDialog.show(getActivity(), isExpense, new CategoryPickCallback() {
			@Override
			public void onCategoryPicked(Category category, boolean isExpense) {
				if (category == null) {
					return;
				}

				transaction.setCategory(category);
				transaction.save();
				adapter.notifyDataSetChanged();
			}
		});
	}


	@Override
	public void refresh() {
		super.refresh();
		loadReceipts();
		EventBus.getDefault().post(new RangeChangedEvent(getRange().index));
	}

	@Override
	public void clear() {
		super.clear();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_receipt_preview, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setAdapter(adapter = new ReceiptListAdapter(getActivity()));
		recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
		recyclerView.setOnScrollListener(scrollListener);

		adapter.setListener(rowListener);

		// The input button opens InputActivity with request code 0.
		rootView.findViewById(R.id.input).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), InputActivity.class);
				// A new entry defaults to this range's date.
				intent.putExtra("transacted_at", getRange().start.getTime());
				startActivityForResult(intent, 0);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		lastLoadedAt = null;
	}

	@SuppressWarnings("unused")
	public void onEvent(RangeChangedEvent event) {
		// ignore far ranges.
		if (Math.abs(getRange().index - event.index) != 1) {
			return;
		}
		loadReceipts();
	}

	@SuppressWarnings("unused")
	public void onEvent(TransactionUpdatedEvent event) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadReceipts();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
