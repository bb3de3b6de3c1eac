/*
 * Binds a mixed receipt list for a RecyclerView: images that are uploading or failed to upload,
 * receipts sent and waiting, receipts the server could not read, and finished receipts. Each
 * item's type picks a holder, and each holder's bind reads the matching field of
 * ReceiptStatusItem. Links for receipts on the server come through one static ResponseCache shared
 * by every instance, while local uploads load from their file path with Glide. Deletes and resends
 * go through confirm dialogs, soft-delete or resend the Receipt, and ask SyncManager to listen for
 * connectivity.
 */
package app.account.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.EntityRepository;
import listener.ItemClickListener;
import app.receipt.ReceiptOverview;
import app.receipt.ReceiptStatusItem;
import app.receipt.ReceiptTransfer;
import app.receipt.SendTimeItem;
import app.receipt.UploadTask;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.LinkResponse;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.db.model.Shop;
import com.melrero.dr.wallet.ui.activity.ImagePreviewActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptPreviewActivity;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.CalendarUtils;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ErrorHandler;
import com.melrero.dr.wallet.util.IconGlyphs;
import com.melrero.dr.wallet.util.ResponseCache;
import com.melrero.dr.wallet.util.SpanBuilder;
import com.melrero.dr.wallet.util.StringUtil;
import com.melrero.dr.wallet.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter for the receipt status list; view type of each item picks one of four holders, and types
 * 0 to 4 also drive the sticky section headers.
 */
public class ReceiptStatusAdapter extends RecyclerView.Adapter<ReceiptStatusAdapter.BaseViewHolder> {

    /**
     * Shared by every adapter instance, so link lookups cached by one list are reused by the
     * others until they expire.
     */
    public static ResponseCache<LinkResponse, Integer> receiptImageLoader;

    /**
     * Starts as an immutable empty list, so the list shows nothing until setItems is called.
     */
    public List<ReceiptStatusItem> items = Collections.emptyList();

    /**
     * May stay null; onBindViewHolder checks it before use.
     */
    public ItemClickListener listener;

    /**
     * A Glide request manager tied to the construction context and used for every thumbnail load.
     */
    public final RequestManager imageManager;

    public Context context;

    public LayoutInflater inflater;

    static {
        // Cached loader for receipt image links, entries kept for ten minutes
        receiptImageLoader =
                new ResponseCache<LinkResponse, Integer>(
                        new ResponseCache.Loader<Callback<LinkResponse>, Void, Integer>() {
                            // Only starts the request; the result reaches the caller through the
                            // callback, so the return value is always null.
                            @Override
                            public Void load(Callback<LinkResponse> callback, Integer param) {
                                // param is the receipt key passed to fetch. The Retrofit call runs
                                // asynchronously and answers through callback.
                                DrWalletApi.getService().getReceiptImage(param, callback);
                                return null;
                            }
                        }, 10 * 60 * 1000L);
    }

    public ReceiptStatusAdapter(Context context) {
        this.context = context;
        // The Glide manager is made once here instead of once per bind.
        this.imageManager = Glide.with(context);

        inflater = LayoutInflater.from(context);

        // Stable ids come from item hash codes, so two equal items would share an id and confuse
        // change animations.
        setHasStableIds(true);
    }

    /**
     * Static bridges let the separate listener classes reach the list and helpers through an
     * adapter reference.
     */
    public static List<ReceiptStatusItem> getItems(ReceiptStatusAdapter adapter) {
        return adapter.items;
    }

    public static void loadThumbnail(ReceiptStatusAdapter adapter, ImageView view, Integer receiptId) {
        adapter.loadImageInto(view, receiptId);
    }

    public static void resendReceipt(ReceiptStatusAdapter adapter, Receipt receipt) {
        adapter.resendImage(receipt);
    }

    public void setItems(List<ReceiptStatusItem> items) {
        // The list is taken as is, not copied; later appends and removals change the caller's list
        // too.
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<ReceiptStatusItem> newItems) {
        // Fails on the default empty list, which cannot be added to, so setItems must be called
        // before appending.
        items.addAll(newItems);
        // Start of the inserted range is the old size, e.g. size 8 after adding 3 gives start 5
        // and count 3.
        notifyItemRangeInserted(items.size() - newItems.size(), newItems.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type must be one of the values that onCreateViewHolder handles.
        return items.get(position).type;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the item's hashCode, so they stay stable only if that hash does not change
        // while the item is shown.
        return items.get(position).hashCode();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ReceiptStatusAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types 0 and 1 share the upload layout; the holder itself tells sending from failed by
        // the upload status.
        switch (viewType) {
            case 0:
            case 1:
                return new ImageViewHolder(
                        inflater.inflate(R.layout.item_transaction_image_upload, parent, false));
            // Type 3 is a sent receipt waiting for its result and reads item.receivedReceipt.
            case 3:
                return new SendTimeViewHolder(
                        inflater.inflate(R.layout.item_transaction_send_time, parent, false));
            // Type 2 is a finished receipt and reads item.receiptOverview.
            case 2:
                return new ReceiptViewHolder(
                        inflater.inflate(
                                R.layout.item_transaction_overview2, parent, false));
            // Type 4 is a receipt the server could not read and reads item.invalidReceipt.
            case 4:
                return new FailedViewHolder(
                        inflater.inflate(R.layout.item_transaction_failed, parent, false));
        }

        // Any type outside 0 to 4 has no holder here.
        return null;
    }

    @Override
    public void onBindViewHolder(ReceiptStatusAdapter.BaseViewHolder      holder,
                                 int position) {
        // Reports each bound position to the listener after binding, for example to load more near
        // the end.
        holder.bind(items.get(position));

        if (listener != null) {
            listener.onItemBound(position);
        }
    }

    /**
     * Shows a blocking dialog until the server answers; the dialog is closed on both success and
     * failure.
     */
    public final void resendImage(Receipt receipt) {
        // The dialog is made before the request so that both callbacks can close it.
        final ProgressDialog dialog = Dialogs.createProgressDialog(context, "しばらくお待ちください");
        dialog.show();

        // The receipt is identified to the server by its guId.
        DrWalletApi.getService().resendImage(receipt.getGuId(),
                new Callback<DrWalletApi.SimpleResponse>() {
                    @Override
                    public void success(DrWalletApi.SimpleResponse simpleResponse,
                                        Response response) {
                        // isShowing is checked so a dialog that is already closed is not dismissed
                        // again.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // After a successful resend, sync waits for connectivity so the new state
                        // is fetched.
                        SyncManager.listenForConnectivity();
                        ToastHelper.showToast("再送信しました");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Errors are shown through ErrorHandler; no retry is attempted here.
                        ErrorHandler.showError(error);
                    }
                });
    }

    /**
     * Local preview opens the file of a pending upload rather than a server link.
     */
    public final void setPreviewClick(View view, final UploadTask upload) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "url" extra carries a local file path here and a server link in the remote
                // preview, so ImagePreviewActivity gets both under one key.
                Intent intent = new Intent(context, ImagePreviewActivity.class);
                intent.putExtra("url", upload.getFullPath());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Remote preview first fetches an image link, which may come from the shared cache.
     */
    public final void setRemotePreviewClick(View view, final Integer receiptId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog =
                        Dialogs.createProgressDialog(context, "しばらくお待ちください");
                dialog.show();

                // The cache behind getReceiptImageLoader is the same static one used for
                // thumbnails, so a link already fetched for a thumbnail can open the preview at
                // once.
                getReceiptImageLoader().fetch(
                        new Callback<LinkResponse>() {
                            @Override
                            public void success(LinkResponse response, Response rawResponse) {
                                // The preview opens only while the dialog is still shown, so a
                                // dismissed wait does not open a screen late.
                                if (response.isOK() && response.getLink() != null) {
                                    if (dialog.isShowing()) {
                                        Intent intent =
                                                new Intent(context, ImagePreviewActivity.class);
                                        intent.putExtra("url", response.getLink());
                                        context.startActivity(intent);
                                        // The dialog is closed only after the preview has been
                                        // started.
                                        dialog.dismiss();
                                    }


                                } else {
                                    // A not-OK answer or a missing link only closes the dialog; no
                                    // message is shown.
                                    dialog.dismiss();
                                }
                            }


                            @Override
                            public void failure(RetrofitError error) {

                                // A network failure also just closes the dialog without a message.
                                dialog.dismiss();
                            }
                        },
                        receiptId);
            }
        });
    }

    /**
     * Retry asks whether to resend or delete the failed upload bound to this item.
     */
    public final void setRetryClick(View view, final ReceiptStatusItem item) {
        final UploadTask upload = item.pendingImage;

        // The listener gets this adapter so that it can use the static bridges to reach items and
        // resendImage.
        view.setOnClickListener(new ResendDeleteClickListener(this, upload, item));
    }

    public final void setResendClick(View view, final Receipt receipt) {
        // The whole row opens the resend menu for this receipt.
        view.setOnClickListener(new ResendMenuClickListener(this, receipt));
    }

    /**
     * Colour is reset first because recycled views may still carry the warning colour of a failed
     * row.
     */
    public final void updateStatus(float progress, UploadTask.Status status, TextView statusText,
                              ProgressBar progressBar) {
        statusText.setTextColor(context.getResources().getColor(R.color.regular_label));

        // For any other status the bar and text stay as they were, apart from the colour reset
        // above.
        if (status == UploadTask.Status.PROGRESS) {
            // Progress runs from 0 to 1, scaled to the bar's 0 to 100; e.g. 0.42 shows 42.
            progressBar.setProgress((int) (progress * 100));
            statusText.setText("送信中です...");
        } else if (status == UploadTask.Status.DONE) {
            progressBar.setProgress(100);
            statusText.setText("送信完了");
        } else if (status == UploadTask.Status.FAILED) {
            progressBar.setProgress(0);
            statusText.setText("送信失敗(タップして再送または削除)");
            statusText.setTextColor(context.getResources().getColor(R.color.waring_label));
        }
    }

    /**
     * Paints the background colour first so a recycled view does not show the previous receipt's
     * image while the link loads.
     */
    public final void loadImageInto(final ImageView view, final Integer receiptId) {
        view.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.background)));
        // The tag records which receipt this view is now waiting for, so an answer for a receipt
        // the view used to show can be ignored.
        view.setTag(R.id.thumbnail, receiptId);

        receiptImageLoader.fetch(
                new Callback<LinkResponse>() {
                    @Override
                    public void success(LinkResponse response, Response rawResponse) {
                        // A recycled view that has since been bound to another receipt drops this
                        // answer.
                        if (view.getTag(R.id.thumbnail) != receiptId) {
                            return;
                        }
                        // Calling failure does nothing here and does not return, so the load below
                        // still runs with the link as given.
                        if (!response.isOK() || response.getLink() == null) {
                            failure(null);
                        }
                        imageManager.load(response.getLink()).into(view);
                    }


                    @Override
                    public void failure(RetrofitError error) {
                    }
                },
                receiptId);
    }

    public static ResponseCache<LinkResponse, Integer> getReceiptImageLoader() {
        return receiptImageLoader;
    }

    /**
     * Common base so onBindViewHolder can bind any row through one call.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }

        /**
         * Every bind must set all of its views and listeners, because the holder is reused for
         * other items of the same type.
         */
        public abstract void bind(ReceiptStatusItem item);
    }

    /**
     * Row for a receipt sent to the server and still being turned into data.
     */
    public class SendTimeViewHolder extends BaseViewHolder {
        public ImageView thumbnail;

        public TextView sendTimeText;

        public View deleteButton;

        public SendTimeViewHolder(View v) {
            super(v);
            sendTimeText = (TextView) v.findViewById(R.id.transaction_sendtime_text);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            deleteButton = v.findViewById(R.id.item_delete__button);
        }

        @Override
        public void bind(ReceiptStatusItem item) {
            // Receipt guId keys both the thumbnail link and the delete lookup.
            final SendTimeItem receivedItem = item.receivedReceipt;

            // Style 3 formats the time at which the receipt was created.
            sendTimeText.setText("送信日時:" +
                                 CalendarUtils.formatDateValue(
                                         receivedItem.createdAt, 3));
            // The listener is set again on every bind so it captures the guid of the current item.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialogs.createBuilder(context)
                           .setMessage("本当に削除しますか？")
                           .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialog,
                                                                             int which) {
                                                             // The receipt is looked up again at confirm time and
                                                             // skipped if it is already gone.
                                                             Receipt receipt =
                                                                     EntityRepository
                                                                             .forClass(
                                                                                     Receipt.class)
                                                                             .findByGuid(
                                                                                     receivedItem.guid);
                                                             if (null != receipt) {
                                                                 // Only the stored Receipt is soft-deleted; items and
                                                                 // the shown rows are left as they are.
                                                                 receipt.softDelete();
                                                                 // As after a resend, SyncManager is then told to
                                                                 // listen for connectivity.
                                                                 SyncManager.listenForConnectivity();
                                                             }
                                                         }
                                                     })
                           .setNegativeButton("キャンセル", null)
                           .show();
                }
            });
            // The guid serves as the key for both the thumbnail link and the preview link.
            loadImageInto(thumbnail, receivedItem.guid);
            // In this row a tap anywhere opens the remote preview.
            setRemotePreviewClick(itemView, receivedItem.guid);
        }
    }

    /**
     * Row for a local image that is uploading or failed to upload.
     */
    public class ImageViewHolder extends BaseViewHolder {
        public TextView statusText;
        public ImageView thumbnail;
        public ProgressBar progressBar;
        /**
         * The task whose listener this holder set last, kept so a rebind can detach that listener.
         */
        private UploadTask boundUpload;

        public ImageViewHolder(View v) {
            super(v);

            statusText = (TextView) v.findViewById(R.id.text_view);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }

        @Override
        public void bind(ReceiptStatusItem item) {
            final UploadTask upload = item.pendingImage;

            // Clears the old listener first; a recycled holder must not keep getting updates for a
            // task it no longer shows.
            if (boundUpload != null) {
                boundUpload.setProgressListener(null);
            }
            boundUpload = upload;
            // The listener is set on the task itself, so updates keep coming while this holder is
            // bound to it.
            upload.setProgressListener(new UploadTask.ProgressListener() {
                @Override
                public void onUpdate(final float progress, final UploadTask.Status status) {
                    // Progress may arrive off the main thread, so view updates are posted to the
                    // view's thread.
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            updateStatus(progress, status, statusText, progressBar);
                        }
                    });
                }
            });

            // The thumbnail loads from the local file, not from a server link.
            imageManager.load(upload.getFullPath()).into(thumbnail);

            // Shows the current state at once instead of waiting for the next progress callback.
            updateStatus(upload.progress, upload.status, statusText, progressBar);

            // On failure the whole row opens retry, so preview moves to the thumbnail only.
            if (upload.status == UploadTask.Status.FAILED) {
                // The retry listener covers the whole row, while a tap on the thumbnail still
                // opens the preview.
                setRetryClick(itemView, item);
                setPreviewClick(thumbnail, upload);
            } else {
                setPreviewClick(itemView, upload);
            }
        }
    }

    /**
     * Row for a receipt the server could not read; offers delete, preview and resend.
     */
    public class FailedViewHolder extends BaseViewHolder {
        public ImageView thumbnail;
        public View deleteButton;
        public TextView errorText;

        public FailedViewHolder(View v) {
            super(v);

            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            // The delete button is cast to ImageView, so the layout must use an ImageView for this
            // id.
            deleteButton = (ImageView) v.findViewById(R.id.item_delete__button);
            errorText = (TextView) v.findViewById(R.id.text_view);
        }

        @Override
        public void bind(final ReceiptStatusItem item) {
            final Receipt receipt = item.invalidReceipt;

            // The link is fetched directly rather than through loadImageInto, so no placeholder
            // colour or tag is set first.
            getReceiptImageLoader().fetch(
                    new Callback<LinkResponse>() {
                        @Override
                        public void success(LinkResponse response, Response rawResponse) {
                            if (!response.isOK() || response.getLink() == null) {
                                failure(null);
                            }
                            imageManager.load(response.getLink()).into(thumbnail);
                        }


                        @Override
                        public void failure(RetrofitError error) {
                        }
                    },
                    receipt.getGuId());

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Dialogs.createBuilder(context)
                           .setMessage("本当に削除しますか?")
                           .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   // The receipt is soft-deleted before the row is removed from
                                   // the list.
                                   receipt.softDelete();
                                   // Index is taken before removal so the removal notice points at
                                   // the row's old position.
                                   int itemIndex = items.indexOf(item);
                                   if (itemIndex < 0) {
                                       return;
                                   }
                                   // The row is removed by object, and the position found above is
                                   // what gets reported.
                                   items.remove(item);
                                   ReceiptStatusAdapter.this.notifyItemRemoved(itemIndex);
                               }
                           })
                           .setNegativeButton("キャンセル", null)
                           .show();
                }
            });

            // Calendar months start at 0, hence the +1 in the shown month.
            Calendar calendar = CalendarUtils.toCalendar(receipt.getCreatedAt());
            // Example: a MONTH value of 2 with day 5 shows as "03/05", because %02d pads each
            // number to two digits.
            errorText.setText(String.format(
                    "認識に失敗しました(送信日時: %02d/%02d)", calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));

            // Only the thumbnail opens the preview, because the rest of the row opens the resend
            // menu.
            setRemotePreviewClick(thumbnail, receipt.getGuId());
            setResendClick(itemView, receipt);
        }
    }

    /**
     * Row for a receipt already turned into data, with shop, amount and category.
     */
    public class ReceiptViewHolder extends BaseViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public TextView categoryText;
        public TextView amountText;
        public TextView extraText;
        public TextView iconBadge;

        public ReceiptViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.item_transaction__title_text);
            subtitleText = (TextView) v.findViewById(R.id.item_transaction__subtitle_text);
            categoryText = (TextView) v.findViewById(R.id.item_transaction__caption_text);
            amountText = (TextView) v.findViewById(R.id.item_transaction__amount_text);
            extraText = (TextView) v.findViewById(R.id.item_transaction__extra_text);
            iconBadge = (TextView) v.findViewById(R.id.item_transaction__icon_badge);
        }

        @Override
        public void bind(ReceiptStatusItem item) {
            // The date is wrapped in a colour span. The shop name is appended after the span
            // closes, so it keeps the view's own colour.
            SpanBuilder spanBuilder = new SpanBuilder();

            final ReceiptOverview      overview = item.receiptOverview;
            spanBuilder.openSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.regular_label)));
            // Style 13 plus two spaces keeps the date apart from the shop name.
            spanBuilder.appendText(
                    CalendarUtils.formatDateValue(overview.transactedAt, 13) + "  ");
            spanBuilder.closeSpan();
            Shop shop = overview.shop;
            // A missing shop leaves the title with only the date.
            spanBuilder.appendText(shop == null ? "" : shop.getName());

            titleText.setText(spanBuilder.build());

            // The subtitle shows the name of the account the receipt was recorded against.
            subtitleText.setText(overview.account.getName());

            // With no receipt name the category name is shown instead, in the lighter colour.
            if (null == overview.receiptName || overview.receiptName.length() == 0) {
                categoryText.setText(overview.category.getName());
                categoryText.setTextColor(context.getResources().getColor(R.color.minor_label));
            } else {
                categoryText.setText(overview.receiptName);
                categoryText.setTextColor(context.getResources().getColor(R.color.regular_label));
            }


            // The total is formatted as yen.
            amountText.setText(StringUtil.formatYen(overview.total));

            // The amount colour follows the category kind: the expense colour for expense
            // categories, the income colour otherwise.
            if (overview.category.isExpense()) {
                amountText.setTextColor(context.getResources().getColor(R.color.expense));
            } else {
                amountText.setTextColor(context.getResources().getColor(R.color.income));
            }

            // Values above 1 add a suffix meaning more entries follow.
            if (overview.itemCount > 1) {
                extraText.setText("など");
            } else {
                extraText.setText("");
            }

            // The badge shows the category's glyph on its own colour, in the same way as the
            // category edit rows.
            IconGlyphs.setFontelloText(iconBadge, overview.category.getIconCode());
            iconBadge.setBackgroundColor(overview.category.getColor());

            // The fade runs on every bind, including recycled rows.
            AnimationUtil.fadeInFor(itemView, 100);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One ReceiptTransfer extra carries the receipt id, a true flag and the
                    // transaction date to ReceiptPreviewActivity.
                    final Intent intent = new Intent(context, ReceiptPreviewActivity.class);
                    intent.putExtra("receipt_transfer",
                                    new ReceiptTransfer(overview.receiptId,
                                                        true,
                                                        overview.transactedAt));
                    context.startActivity(intent);
                }
            });
        }
    }
}
