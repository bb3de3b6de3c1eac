/*
 * Reads transaction history from a FeliCa card over NFC, lists it with the card balance, and saves
 * it into a chosen account. onResume passes the activity's intent to handleIntent until a read
 * succeeds. A tag in the intent starts readCard; without one, the NFC adapter state is reported.
 * readCard polls the tag on a background task, collects blocks through readBlocks, and hands the
 * card id, balance and usages to onCardLoaded on the UI thread. That method binds the account
 * already linked to the card id or opens the chooser, which leads to an existing account or to a
 * new one from showNameInput. saveCard writes the held entries and, on success, opens the receipt
 * list and finishes the activity.
 */
package com.melrero.dr.wallet.ui.fragment;

import app.account.ui.CategoryAdapter;
import app.db.EntityRepository;
import app.dialog.AccountDialogs;
import app.dialog.TextInputDialog;
import app.receipt.NfcUsage;
import app.receipt.ReceiptTransfer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import report.Logger;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.activity.NfcActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptListActivity;
import com.melrero.dr.wallet.ui.view.MessagingProgress;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.melrero.dr.wallet.util.ToastHelper;
import com.melrero.dr.wallet.util.TransactionImporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.kazzz.felica.FeliCaException;
import net.kazzz.felica.FeliCaTag;
import net.kazzz.felica.command.ReadResponse;
import net.kazzz.felica.lib.FeliCaLib;
import parser.ParseResult;

public class NfcFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public MessagingProgress progressView;
    public CategoryAdapter adapter;
    public TextView totalText, nameText;
    /**
     * Set from Account.getFirstSynced() when the fragment object is built. If it is null,
     * onCreateView closes the screen before any listeners are attached.
     */
    public Account card = Account.getFirstSynced();
    /**
     * Card id and balance from the last successful read. Both are passed to saveEntries, and
     * showNameInput copies nfcCardId into a newly created account.
     */
    public Integer nfcCardId, balance;
    /**
     * Null until a read succeeds. While it is null, onResume keeps calling handleIntent and
     * saveCard refuses to save.
     */
    public List<NfcUsage> entries;
    /**
     * Raw tag from the intent. Both readCard's background task and readBlocks wrap it in their own
     * FeliCaTag.
     */
    public Parcelable tag;
    /**
     * Keeps the NFC settings screen to one launch per fragment instance, because onResume calls
     * handleIntent again after returning from settings.
     */
    public Boolean settingsOpened = false;

    /**
     * The only place the target account changes: it updates the field saveCard uses, the name
     * label and the adapter's selection together.
     */
    private void bindCard(Account card) {
        this.card = card;
        nameText.setText(card.getName());
        adapter.setSelectedAccount(card);
    }

    public void handleIntent(Intent intent) {
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            readCard();
        } else {
            // No tag in the intent, so the screen reports why reading cannot start, depending on
            // whether the device has an NFC adapter and whether it is enabled.
            NfcManager nfcManager = (NfcManager) getActivity().getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = nfcManager.getDefaultAdapter();
            if (adapter == null) {
                progressView.setText("端末がNFC読み取りに対応していません");
            } else if (adapter.isEnabled()) {
                progressView.setText("交通系ICカード(Suica, PASMO, ICOCAなど)と端末の背面を近づけてください");
            } else {
                // Without this guard, each resume with NFC still off would reopen the settings
                // screen.
                if (!settingsOpened) {
                    progressView.setText("端末のNF設定がOFになっています");
                    ToastHelper.showToast("端末のNFC設定をONにしてください");
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    settingsOpened = true;
                }
            }
        }
    }

    /**
     * Shows a progress dialog and reads the card on a background task. onPostExecute then handles
     * three outcomes: a failed read (null), an empty history, or a loaded card.
     */
    public void readCard() {
        final ProgressDialog dialog = Dialogs.createProgressDialog(getActivity(), "読み込み中です");
        dialog.show();
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<NfcUsage>>() {
            // Written by doInBackground and read in onPostExecute. They shadow the fragment's
            // fields until onCardLoaded copies them over.
            public Integer balance, cardId;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground, so ParseResult is initialized
                // before readBlocks builds any ParsedLine.
                ParseResult.initialize();
            }

            @Override
            public List<NfcUsage> doInBackground(Object... params) {
                try {
                    FeliCaTag nfcF = new FeliCaTag(tag);
                    // This first poll only obtains the card id from the IDm. Any listed exception
                    // here returns null, which onPostExecute shows as a read error.
                    nfcF.polling(0xFFFF);
                    cardId = nfcF.getIDm().getCardId();
                } catch (FeliCaException | SecurityException | NullPointerException | IllegalStateException e) {
                    return null;
                }

                List<ParseResult.ParsedLine> lines = readBlocks();
                // readBlocks returns null when block 0 fails. It can return an empty list when
                // polling fails or the first status flag is nonzero. Both cases count as a failed
                // read.
                if (lines == null || lines.isEmpty()) {
                    return null;
                }
                // The first parsed block supplies the total shown for the card. For example, a
                // balance of 1234 in lines[0] becomes balance 1234, which is displayed through
                // formatYen.
                balance = lines.get(0).getBalance().intValue();
                return TransactionImporter.buildEntries(cardId, lines);
            }

            @Override
            public void onPostExecute(List<NfcUsage> entries) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (entries == null) {
                    ToastHelper.showToast("エラーが発生しました、カードと端末をしっかり近づけて動かさないでください");
                } else if (entries.size() == 0) {
                    ToastHelper.showToast("データがありません");
                } else {
                    // Clears the instruction text that handleIntent set, now that the list is
                    // shown.
                    progressView.setText("");
                    onCardLoaded(cardId, balance, entries);
                    Analytics.trackLog("NFCチェック");
                }
            }
        });
    }

    /**
     * Reads blocks 0, 1, 2 and so on from one service, parsing each into a ParsedLine in read
     * order. A throw on block 0 returns null. A FeliCaException or NullPointerException during
     * polling or a later block shows a toast and returns the lines gathered so far. This runs off
     * the UI thread, so toasts go through runOnUiThread.
     */
    public List<ParseResult.ParsedLine> readBlocks() {
        List<ParseResult.ParsedLine> lines = new ArrayList<>();

        FeliCaTag felica;
        try {
            felica = new FeliCaTag(tag);
            felica.polling(3);

            FeliCaLib.ServiceCode serviceCode = new FeliCaLib.ServiceCode(0x90f);

            ReadResponse block = null;

            try {
                block = felica.readWithoutEncryption(serviceCode, (byte) 0);
            } catch (Throwable e) {
                // 応答が返ってこなかったりして読み込みに失敗した場合
                Logger.getInstance().logException(e);
                e.printStackTrace();
                return null;
            }

            // Holds the block number passed to readWithoutEncryption. Block 0 was read above, so
            // the loop asks for 1, 2 and so on in turn.
            byte b = 0;
            // Reading stops at a null response or at the first response whose status flag 1 is
            // nonzero, which ends the collected history.
            while (block != null && block.getStatusFlag1() == 0) {
                lines.add(new ParseResult.ParsedLine(block.getBlockData(), getActivity()));
                block = felica.readWithoutEncryption(serviceCode, ++b);
            }
        } catch (FeliCaException e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast("読み込みに失敗しました");
                }
            });
        } catch (NullPointerException e) {
            AppUtil.reportException(e);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast("読み込みに失敗しました");
                }
            });
        }
        return lines;
    }

    /**
     * Stores the read results on the fragment, then binds the account whose nfc_card_id matches
     * the card or opens the chooser. The list and total are filled either way, before the user
     * picks anything.
     */
    public void onCardLoaded(int cardId, int balance, List<NfcUsage> entries) {
        this.nfcCardId = cardId;
        this.balance = balance;
        this.entries = entries;

        Account card = EntityRepository.forClass(Account.class).findFirstByInt("nfc_card_id", nfcCardId);
        if (card == null) {
            showCardChooser();
        } else {
            bindCard(card);
        }

        adapter.setItems(this.entries);
        totalText.setText(StringUtil.formatYen(balance));
    }

    /**
     * Offers an existing account or a new one, and each button dismisses this dialog before
     * opening the next. Touching outside does not cancel it, and cancelling with back finishes the
     * activity.
     */
    public final void showCardChooser() {
        Dialog dialog = Dialogs.showViewDialog(getActivity(), R.layout.dialog_choose_card, new Dialogs.DialogCallback() {
            @Override
            public void onDialogReady(View view, final androidx.appcompat.app.AlertDialog dialog) {
                view.findViewById(R.id.button_existing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AccountDialogs.showAccountDialog(getActivity(), new AccountDialogs.OnAccountSetListener() {
                            @Override
                            public void onAccountSet(Account account) {
                                bindCard(account);
                            }
                        }, true, false);
                    }
                });

                view.findViewById(R.id.button_new).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        showNameInput();
                    }
                });
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps card, entries and settingsOpened across configuration
        // changes. Because entries stays non-null, onResume does not read the card again after a
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nfc, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressView = (MessagingProgress) view.findViewById(R.id.progress_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        totalText = (TextView) view.findViewById(R.id.amount_text);
        nameText = (TextView) view.findViewById(R.id.account_name);

        // With no synced account the activity is finished. A view is still returned as
        // onCreateView requires, but the name and save listeners are never attached.
        if (card == null) {
            ToastHelper.showToast("まず同期を行ってください");
            getActivity().finish();
            return view;
        } else {
            bindCard(card);
        }

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDialogs.showAccountDialog(getActivity(), new AccountDialogs.OnAccountSetListener() {
                    @Override
                    public void onAccountSet(Account account) {
                        bindCard(account);
                    }
                }, true, false);
            }
        });

        view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCard();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // applyNfcSetting runs here only when the stored preference is off, so it is always passed
        // false. When the preference is on, nothing is applied on destroy.
        if (!PrefStore.nfcEnabled.get().booleanValue()) {
            NfcActivity.applyNfcSetting(getActivity(), PrefStore.nfcEnabled.get().booleanValue());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps handling the launching intent until a read succeeds. This also rechecks NFC state
        // after the user returns from the settings screen.
        if (entries == null) {
            handleIntent(getActivity().getIntent());
        }
    }

    /**
     * Creates an account with the entered name, tags it with the read card id when there is one,
     * and saves and binds it. A validation error shows its message and reopens this input.
     * Cancelling returns to the chooser, so the two dialogs alternate until an account is picked
     * or the chooser is cancelled.
     */
    public final void showNameInput() {
        TextInputDialog.show(getActivity(), "", "カード名を入力", new TextInputDialog.TextCallback() {
            @Override
            public void onTextEntered(String text) {
                Account account = new Account(text, 0, true);
                if (NfcFragment.this.nfcCardId != null) {
                    account.setNfcCardId(NfcFragment.this.nfcCardId);
                }

                int errorId = account.getValidationErrorStringResId();
                if (errorId != 0) {
                    ToastHelper.showResourceToast(errorId);
                    showNameInput();
                } else {
                    account.save();
                    bindCard(account);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showCardChooser();
            }
        });
    }

    /**
     * Needs both a target account and read entries. saveEntries runs in the background under a
     * non-cancelable dialog and returns a string resource id on error or null on success.
     */
    public final void saveCard() {
        if (card == null) {
            ToastHelper.showToast("取り込み先の口座を指定してください");
        } else if (entries == null) {
            ToastHelper.showToast("カードを読み込んでください");
        } else {
            final ProgressDialog dialog = Dialogs.createProgressDialog(getActivity(), "保存中です");
            dialog.setCancelable(false);
            dialog.show();

            AsyncTask task = new AsyncTask<Object, Object, Integer>() {
                @Override
                public Integer doInBackground(Object... params) {
                    return TransactionImporter.saveEntries(nfcCardId, balance, entries, card);
                }

                @Override
                public void onPostExecute(Integer errorId) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The NFC update time is recorded whether or not the save succeeded.
                    PrefStore.nfcUpdatedAt.put(new Date());
                    if (errorId != null) {
                        ToastHelper.showResourceToast(errorId);
                    } else {
                        ToastHelper.showToast("保存されました");
                        Intent intent = new Intent(getActivity(), ReceiptListActivity.class);
                        // The receipt list opens filtered to the account the entries were saved
                        // into.
                        intent.putExtra("receipt_list_setting", new ReceiptTransfer.ReceiptTransferFilter(null, card.getId()));
                        startActivity(intent);
                        NfcActivity.applyNfcSetting(getActivity(), PrefStore.nfcEnabled.get().booleanValue());
                        getActivity().finish();
                        Analytics.trackLog("NFC保存");
                    }
                }
            };
            TaskExecutor.executeSafely(task);
        }
    }
}
