/*
 * bind loads the thumbnail with Glide, shows the task's current status and registers a progress
 * listener on the task. Later updates are posted to the view and shown only while this holder is
 * still bound to that task.
 */
package ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.receipt.UploadTask;

import com.bumptech.glide.Glide;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;

/**
 * Row of one receipt-image upload: the image, its account and the upload state, updated as the
 * task reports progress.
 */
public class ItemHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView textView;
    public ProgressBar progressBar;
    /**
     * Set on each bind; because rows are recycled, a posted update for another task compares
     * unequal and is dropped.
     */
    private UploadTask boundTask;

    public ItemHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        textView = itemView.findViewById(R.id.text_view);
        progressBar = itemView.findViewById(R.id.progress_bar);
    }

    public void bind(final UploadTask task) {
        boundTask = task;
        Glide.with(itemView.getContext()).load(task.getFullPath()).into(thumbnail);
        showStatus(task, task.status);
        task.setProgressListener(new UploadTask.ProgressListener() {
            @Override
            public void onUpdate(float p, final UploadTask.Status s) {
                // Progress comes from the upload's background thread: the views change on theirs
                itemView.post(() -> {
                    if (boundTask == task) {
                        showStatus(task, s);
                    }
                });
            }
        });
    }

    public final void showStatus(UploadTask task, UploadTask.Status status) {
        // The account is looked up only when the task has an account guid; without one, the label
        // shows alone.
        Account account = task.accountGuid == null ? null : task.getAccount();
        // DONE and FAILED get their own labels; any other status, PROGRESS included, reads as
        // sending.
        String label = status == UploadTask.Status.DONE ? "送信済み" : status == UploadTask.Status.FAILED ? "送信失敗" : "送信中";
        textView.setText(account == null ? label : account.getName() + " " + label);
        // Only PROGRESS shows the progress bar.
        progressBar.setVisibility(status == UploadTask.Status.PROGRESS ? View.VISIBLE : View.GONE);
    }
}
