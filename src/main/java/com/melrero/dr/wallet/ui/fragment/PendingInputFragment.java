/*
 * Shows the unconfirmed transaction entries stored locally as PendingInput records and lets the
 * user act on them, optionally in bulk. onCreateView builds the list, wires a
 * TransactionSelectionHandler whose validator is confirmApplyToSimilar, and starts
 * loadPendingItems, which reads unapproved records on a background thread and hands the converted
 * items to the adapter. While the fragment is resumed it is registered with EventBus, so
 * PendingChangesEvent deliveries merge new items into the list. Any change to the adapter's
 * contents rewrites the activity title with the current item count, and onStop tells the handler
 * to apply its selection.
 */
package com.melrero.dr.wallet.ui.fragment;

import javax.inject.Provider;

import app.receipt.ItemBase;
import app.receipt.ReceiptEntry;
import app.receipt.TransferEntry;

import app.account.ui.MixedListAdapter;

import de.greenrobot.event.EventBus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.PendingInput;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.melrero.dr.wallet.util.TransactionSelectionHandler;

import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;

import app.db.EntityRepository;

import events.PendingChangesEvent;

/**
 * The fields are set in onCreateView; the lifecycle callbacks below null-check adapter and
 * batchApplier because those callbacks can run when they are still unset.
 */
public class PendingInputFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public MixedListAdapter adapter;
    public TransactionSelectionHandler batchApplier;
    public LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pending_input, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        // Set up RecyclerView
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new MixedListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Each action the handler is asked to perform is first passed to confirmApplyToSimilar,
        // which decides whether it may go ahead at once or must wait for the dialog.
        batchApplier = new TransactionSelectionHandler(new TransactionSelectionHandler.Validator() {
            @Override
            public boolean accepts(ItemBase item, TransactionSelectionHandler.PendingAction action) {
                return confirmApplyToSimilar(item, action);
            }
        }, getActivity());

        adapter.setLayoutManager(layoutManager);
        // The observer is registered before loadPendingItems starts, so the title's count also
        // updates when the background load fills the list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateTitle();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateTitle();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateTitle();
            }
        });

        // The adapter gets the handler through a Provider that reads the field on each call, so it
        // always sees the current batchApplier value.
        adapter.setSelectionListener(new Provider<TransactionSelectionHandler>() {
            @Override
            public TransactionSelectionHandler get() {
                return batchApplier;
            }
        });

        loadPendingItems();
        return root;
    }

    /**
     * Delivered by EventBus only while registered, which is from onResume to onPause.
     */
    public void onEvent(PendingChangesEvent event) {
        int currentFirstItem = layoutManager.findFirstVisibleItemPosition();

        // Fall back to the top when the layout manager reports no position.
        if (currentFirstItem == -1)
            currentFirstItem = 0;

        List<ItemBase> filtered = new ArrayList<ItemBase>();

        // Items the adapter already holds are dropped, so a repeated event cannot add duplicate
        // rows; an event whose items are all present adds an empty list.
        for (ItemBase item : event.items)
            if (!adapter.containsItem(item))
                filtered.add(item);

        // New items go in at the first visible position, so they appear where the user is
        // currently looking.
        adapter.addItems(filtered, currentFirstItem, true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister listener
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register listener
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Redrawing on resume also fires the onChanged observer, which refreshes the title.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (batchApplier != null)
            batchApplier.applySelection();
    }

    // Returns false iff the pending operation have to be deferred until the user confirmation.
    public final boolean confirmApplyToSimilar(final ItemBase item, final TransactionSelectionHandler.PendingAction action) {
        final List<ItemBase> similar = new ArrayList<ItemBase>();
        similar.add(item);
        for (ItemBase other : adapter.getItems()) {
            if (other == item)
                continue;
            if (other.getClass() != item.getClass())
                continue;

            if (item.name == null || !item.name.equals(other.name))
                continue;

            if (other.isExpense != item.isExpense)
                continue;

            if (!other.account.getId().equals(item.account.getId()))
                continue;

            similar.add(other);
        }

        if (similar.size() == 1) {
            return true;
        }

        new MaterialDialog.Builder(getActivity())
                .title("確認")
                .content(
                        String.format("%d件の同じ明細にも適用しますか？", similar.size())
                )
                .positiveText("はい")
                .negativeText("いいえ")
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    // The negative button does nothing here, so the list is left unchanged.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Apply the action to all similar items and remove them from the list.
                        batchApplier.showUndoSnackbar(similar, action);

                        // Every matched item, including the original one, is removed from the list
                        // after being handed to the handler.
                        for (ItemBase anItem : similar)
                            adapter.removeItem(anItem);
                    }
                }).show();

        return false;
    }

    public final void loadPendingItems() {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<ItemBase>>() {
            @Override
            public List<ItemBase> doInBackground(Object... params) {
                List<ItemBase> allItems = new ArrayList<ItemBase>();

                // Only records whose is_approved column is false are loaded.
                List<PendingInput> pendingList = EntityRepository.forClass(PendingInput.class).findAllByBoolean("is_approved", Boolean.FALSE);
                for (PendingInput pending : pendingList) {
                    ItemBase item = null;

                    // CATEGORIZE records become ReceiptEntry items and TRANSFER records become
                    // TransferEntry items. A record of any other type, or one whose conversion
                    // returns null, is marked done instead of shown, so it is not listed again.
                    switch (pending.getType()) {
                        case CATEGORIZE:
                            item = ReceiptEntry.fromRecord(pending);
                            break;
                        case TRANSFER:
                            item = TransferEntry.fromRecord(pending);
                            break;
                        default:
                            item = null;
                            break;
                    }

                    if (item != null)
                        allItems.add(item);
                    else
                        pending.done();
                }

                return allItems;
            }

            @Override
            public void onPostExecute(List<ItemBase> items) {
                // Set adapter contents
                if (getActivity() != null && !getActivity().isFinishing())
                    adapter.setItems(items);
            }
        });
    }

    /**
     * The count comes from the adapter, so the title reads, for example, 未確認の明細一覧(3件) when three
     * items are listed.
     */
    public final void updateTitle() {
        getActivity().setTitle(String.format("未確認の明細一覧(%d件)", adapter.getItemCount()));
    }
}
