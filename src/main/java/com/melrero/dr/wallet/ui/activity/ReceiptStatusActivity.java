/*
 * Builds one list of upload and receipt states in a fixed order: pending uploads, failed uploads,
 * received items, recent invalid receipts, then read receipts in pages of PAGE_SIZE. reload
 * rebuilds the whole list on every resume and on each AccountChangedEvent. The adapter's listener
 * appends further read pages as the last row is reached. The quota line is fetched from the server
 * on each resume.
 */
package com.melrero.dr.wallet.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.ReceiptStatusAdapter;
import app.account.ui.StickyHeaderAdapter;
import app.receipt.ReceiptOverview;
import app.receipt.ReceiptStatusItem;
import app.receipt.SendTimeItem;
import app.receipt.UploadTask;
import app.upload.ImageUploadTask;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.model.ReceiptStatus;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.PrefStore;

import de.greenrobot.event.EventBus;
import events.AccountChangedEvent;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stickyheader.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload-status screen: photos being sent and photos that failed (kept in PrefStore), then the
 * receipts as the last sync brought them (being read, unreadable, read), each group under a sticky
 * header, and this month's upload count against the limit, which opens the purchase screen.
 */
public class ReceiptStatusActivity extends BaseActivity {
    /**
     * Number of read receipts one page loads; a page of exactly this size means more may follow.
     */
    public static final int PAGE_SIZE = 20;

    public ReceiptStatusAdapter adapter;
    public RecyclerView recyclerView;
    public TextView quotaText;
    /**
     * Read receipts loaded so far, used as the offset of the next page.
     */
    public int readCount;
    /**
     * True only when the last page came back full.
     */
    public boolean moreRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_status);
        quotaText = findViewById(R.id.quota_text);
        // More uploads this month can be bought from the quota line
        quotaText.setOnClickListener(v -> BillingActivity.launcher.startReceiptStatus(this));
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new ReceiptStatusAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(new StickyHeaderAdapter(adapter)));
        // The read receipts come last, a page at a time, as the list reaches its end
        adapter.setListener(position -> {
            // Example: with 45 rows and moreRead true, reaching position 44 clears the flag and
            // queues a load of the next 20 read receipts. Clearing the flag first stops repeated
            // calls for the same last row from loading that page twice.
            if (position == adapter.getItemCount() - 1 && moreRead) {
                moreRead = false;
                // Posted so the adapter is changed after the current callback returns, not while
                // it is still reporting a position.
                recyclerView.post(() -> adapter.appendItems(loadRead()));
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
        ReceiptStatus.get(new Callback<ReceiptStatus>() {
            @Override
            public void success(ReceiptStatus status, Response response) {
                quotaText.setText(getString(R.string.receipt_status_quota, status.monthly_receipt_count, status.upload_limit));
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorHandler.showError(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This matches the register in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A sync brought the server's receipt states. */
    public void onEventMainThread(AccountChangedEvent event) {
        reload();
    }

    public void reload() {
        List<ReceiptStatusItem> items = new ArrayList<>();
        for (UploadTask task : PrefStore.pendingImagesV2.get()) {
            // The task being sent, if it is, so its row follows the progress
            int sending = ImageUploadTask.running.indexOf(task);
            items.add(new ReceiptStatusItem(sending < 0 ? task : ImageUploadTask.running.get(sending), 0));
        }
        for (UploadTask task : PrefStore.failedImagesV2.get()) {
            items.add(new ReceiptStatusItem(task, 1));
        }
        for (SendTimeItem received : SendTimeItem.findReceived()) {
            items.add(new ReceiptStatusItem(received));
        }
        for (Receipt invalid : Receipt.findRecentInvalid()) {
            items.add(new ReceiptStatusItem(invalid));
        }
        // The offset is reset so the read receipts start again from the first page; loadRead then
        // sets moreRead for that page.
        readCount = 0;
        items.addAll(loadRead());
        adapter.setItems(items);
    }

    public List<ReceiptStatusItem> loadRead() {
        List<ReceiptStatusItem> items = new ArrayList<>();
        for (ReceiptOverview overview : ReceiptOverview.findInputPage(PAGE_SIZE, readCount)) {
            items.add(new ReceiptStatusItem(overview));
        }
        readCount += items.size();
        // Example: a page of 20 sets moreRead and a page of 7 clears it; when exactly 20 exist,
        // one more load runs and returns none.
        moreRead = items.size() == PAGE_SIZE;
        return items;
    }
}
