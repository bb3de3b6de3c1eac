/*
 * Runs a whole batch on one background thread. One backend call fetches targets for every task,
 * then each task is sent in order and either finishes or moves to the failed list. Tasks and
 * targets are paired by position, so target i belongs to task i. The static running list is filled
 * when the object is created, before execute, and each task leaves it when it finishes or fails.
 * onPostExecute then clears the cached receipt status and starts listening for connectivity.
 */
package app.upload;

import android.net.Uri;
import android.os.AsyncTask;

import app.receipt.UploadTask;

import com.melrero.dr.wallet.api.ApiClient;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.ReceiptBatch;
import com.melrero.dr.wallet.api.model.ReceiptHolder;
import com.melrero.dr.wallet.api.model.ReceiptImageRequest;
import com.melrero.dr.wallet.api.model.ReceiptStatus;
import com.melrero.dr.wallet.api.model.UploadRequest;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.ImageFiles;
import com.melrero.dr.wallet.util.PrefStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit.RetrofitError;
import retrofit2.Response;

/**
 * Sends receipt photos: one direct-upload URL per photo from the backend (POST
 * /receipts/direct_upload_url), the image posted to the S3 host as a multipart form with the fields
 * the backend gave, then the backend told that the image is there (PUT /receipts/{id}.json).
 * A sent photo leaves PrefStore.pendingImagesV2; one that fails moves to PrefStore.failedImagesV2.
 * Each UploadTask hears its progress from this background thread.
 */
public class ImageUploadTask extends AsyncTask<Void, Void, Void> {
    /** Photos being sent, so the status screen shows these same tasks with their progress. */
    public static final List<UploadTask> running = Collections.synchronizedList(new ArrayList<UploadTask>());

    /**
     * A copy of the list passed in, so later changes to the caller's list do not affect this
     * batch.
     */
    public final List<UploadTask> tasks;

    public ImageUploadTask(List<UploadTask> tasks) {
        this.tasks = new ArrayList<>(tasks);
        // Added at construction, so the status screen can show these tasks before doInBackground
        // starts.
        running.addAll(this.tasks);
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<ReceiptImageRequest> requests = new ArrayList<>();
        for (UploadTask task : tasks) {
            requests.add(new ReceiptImageRequest(task));
        }
        List<UploadRequest> targets;
        try {
            // A RetrofitError here fails every task in the batch and ends the run without any
            // uploads.
            targets = DrWalletApi.getService().getDirectUploadUrl(new ReceiptBatch(requests)).receipts;
        } catch (RetrofitError e) {
            for (UploadTask task : tasks) {
                fail(task);
            }
            return null;
        }
        // Each task is handled on its own. An IOException or RuntimeException, including a missing
        // target at index i, is reported and fails only that task, and the loop moves on to the
        // next one.
        for (int i = 0; i < tasks.size(); i++) {
            try {
                upload(tasks.get(i), targets.get(i));
            } catch (IOException | RuntimeException e) {
                AppUtil.reportException(e);
                fail(tasks.get(i));
            }
        }
        return null;
    }

    public void upload(UploadTask task, UploadRequest target) throws IOException {
        // Progress goes to 0.3 before the image is sent, 0.8 once the upload host accepted it, and
        // 1 after the backend was notified and the local state updated.
        task.onProgress(0.3f, UploadTask.Status.PROGRESS);
        Map<String, RequestBody> fields = new LinkedHashMap<>();
        // Each field the backend gave is sent as a text/plain part, kept in iteration order by the
        // LinkedHashMap.
        for (Map.Entry<String, String> field : target.params.entrySet()) {
            fields.put(field.getKey(), RequestBody.create(MediaType.parse("text/plain"), field.getValue()));
        }
        File file = new File(task.path);
        // The image part is named file, and its media type is image/ followed by what
        // getFileExtension returns for the path.
        MultipartBody.Part image = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/" + ImageFiles.getFileExtension(task.path)), file));
        // The URL names the bucket on the S3 host
        Response<DrWalletApi.SimpleResponse> response =
                ApiClient.getApi().fetchPath(Uri.parse(target.url).getLastPathSegment(), fields, image).execute();
        // A reply outside the 2xx range becomes an IOException, so doInBackground fails this task
        // and the backend is never notified.
        if (!response.isSuccessful()) {
            throw new IOException("S3 upload failed: " + response.code());
        }
        task.onProgress(0.8f, UploadTask.Status.PROGRESS);
        // Reached only after a successful upload; if this call throws, the exception reaches
        // doInBackground's catch and the task is failed.
        DrWalletApi.getService().notifyDirectUploaded(target.receipt_id, new ReceiptHolder(target.receipt_id));
        // The photo leaves the pending list, and its file is queued for deletion, only after both
        // calls succeed; a failed task keeps its file.
        PrefStore.pendingImagesV2.remove(task);
        ImageFiles.deleteLater(task.path);
        running.remove(task);
        task.onProgress(1f, UploadTask.Status.DONE);
    }

    /**
     * Sets progress to 0 with FAILED and moves the task from pending to failed. It is called for
     * every task when the target request fails, or for a single task when its upload throws.
     */
    public void fail(UploadTask task) {
        task.onProgress(0f, UploadTask.Status.FAILED);
        PrefStore.pendingImagesV2.remove(task);
        PrefStore.failedImagesV2.add(task);
        running.remove(task);
    }

    /**
     * Runs on the main thread once every task has been handled, whether the tasks succeeded or
     * failed.
     */
    @Override
    protected void onPostExecute(Void result) {
        // The month's count changed, and the new receipts come with the next sync
        ReceiptStatus.clear();
        SyncManager.listenForConnectivity();
    }
}
