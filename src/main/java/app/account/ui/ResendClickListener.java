/*
 * Retry handler for a failed upload: it moves the upload from the stored failed list to the
 * pending list, marks it as in progress, redraws the list, and starts a new upload task for that
 * single item.
 */
package app.account.ui;

import android.content.DialogInterface;

import app.receipt.UploadTask;
import app.upload.ImageUploadTask;

import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.TaskExecutor;

import java.util.Arrays;

public class ResendClickListener implements DialogInterface.OnClickListener {

    public final ResendDeleteClickListener resendDeleteClickListener;

    public ResendClickListener(ResendDeleteClickListener	parent) {
        resendDeleteClickListener = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        PrefStore.failedImagesV2.remove(resendDeleteClickListener.upload);
        PrefStore.pendingImagesV2.add(resendDeleteClickListener.upload);

        // 表示上送信中に戻す
        resendDeleteClickListener.upload.status = UploadTask.Status.PROGRESS;
        // The whole list is redrawn because the row's position is not looked up here.
        resendDeleteClickListener.adapter.notifyDataSetChanged();

        // 再アップロード
        ImageUploadTask task = new ImageUploadTask(Arrays.asList(resendDeleteClickListener.upload));
        TaskExecutor.executeSafely(task, new Void[0]);
    }

}
