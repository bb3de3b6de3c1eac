/*
 * Tests of the receipt-photo jobs, run against a test server as a new user. The jobs are: shooting
 * photos that are kept pending with their account; applying the preview's account and delete
 * results; uploading and the sync that brings the receipt; failed uploads; the status list with
 * resend and delete; an offer's receipt limit; image thumbnails; and articles opened in the web
 * view. setUp resets state, starts the server and a new user, registers a back camera and grants
 * the camera permission. tearDown waits for background work before stopping the server. The
 * helpers await, camera, shoot and photo poll for background results or create pending photo
 * files.
 */
package com.melrero.dr.wallet.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.ImageAdapter;
import app.account.ui.ReceiptStatusAdapter;
import app.dashboard.ArticleSection;
import app.db.EntityRepository;
import app.db.QueryBuilder;
import app.receipt.ReceiptFile;
import app.receipt.UploadTask;
import app.upload.ImageUploadTask;
import app.view.AccountListAdapter;

import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.StartApp;
import com.melrero.dr.wallet.TestApp;
import com.melrero.dr.wallet.api.BackendTest;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.SyncManager;
import com.melrero.dr.wallet.api.model.ReceiptCampaign;
import com.melrero.dr.wallet.api.model.RssItem;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.db.model.Receipt;
import com.melrero.dr.wallet.ui.activity.BaseActivity;
import com.melrero.dr.wallet.ui.activity.CameraActivity;
import com.melrero.dr.wallet.ui.activity.CameraPreviewActivity;
import com.melrero.dr.wallet.ui.activity.ImagePreviewActivity;
import com.melrero.dr.wallet.ui.activity.ReceiptStatusActivity;
import com.melrero.dr.wallet.ui.activity.WebViewActivity;
import com.melrero.dr.wallet.util.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import events.AccountChangedEvent;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receipts jobs: camera, photo preview, upload, status list and the offer's receipt limit. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReceiptsTest {
    /**
     * The new user's first synced account, the one the camera opens on when no extras are given.
     */
    Account wallet;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        StartApp.startServer();
        Application app = RuntimeEnvironment.getApplication();
        BackendTest.startAsANewUser();
        wallet = Account.getFirstSynced();
        // Registers a back-facing camera at index 0, so the camera screen has a device to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Sets the camera tutorial preference to true before any camera screen opens.
        PrefStore.tutorial.put("camera", true);
    }

    @After
    public void tearDown() throws Exception {
        BackendTest.awaitIdle();
        StubServer.stop();
        // Clears the registered camera so the next test registers its own.
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each time, which is roughly
     * five seconds plus the idle time. The final assertTrue turns a timeout into a test failure.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Opens the camera and, as the user does, waits for its "please wait" sync of the new account to end. */
    CameraActivity camera(Intent intent) throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Waits until the wallet is marked synced and no sync is running, so later steps do not
        // race the sync the camera starts.
        await(() -> Account.find(wallet.getId()).isSynced() && !SyncManager.syncInProgress);
        return activity;
    }

    /** Presses the shutter and waits for the photo to be kept (autofocus shoots after 500 ms). */
    static void shoot(CameraActivity activity, int expected) throws Exception {
        activity.getBinding().shutterButton.performClick();
        await(() -> {
            // Each poll advances the looper by 600 ms, past the 500 ms autofocus delay. The wait
            // also ends on any toast, so an error toast stops it early and the caller's assertions
            // report the failure.
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
            return activity.getAdapter().getItemCount() == expected || ShadowToast.getLatestToast() != null;
        });
    }

    static UploadTask photo(Account account) throws Exception {
        // nanoTime in the name gives each photo its own file, so two calls never share a path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "receipt_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 JPEG is enough for the file to exist and to be uploaded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadTask task = new UploadTask(file.getAbsolutePath());
        task.accountGuid = account.getGuId();
        PrefStore.pendingImagesV2.add(task);
        return task;
    }

    /**
     * Depth-first search of the view tree that returns the first AccountListAdapter view found, or
     * null if there is none.
     */
    private static AccountListAdapter picker(View view) {
        if (view instanceof AccountListAdapter) {
            return (AccountListAdapter) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AccountListAdapter found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void photosAreKeptAsPendingWithTheirAccount() throws Exception {
        CameraActivity activity = camera(new Intent());
        // The account picker reloads on an account change while open; its choice applies.
        activity.getBinding().accountButton.performClick();
        AccountListAdapter picker = picker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int before = picker.adapter.getItemCount();
        Account card = new Account("Suica", 0, true);
        card.setGuId(900002);
        card.save();
        EventBus.getDefault().post(new AccountChangedEvent(SyncManager.SyncStatus.SUCCESS));
        // The count rises without any idle, so the picker reloads synchronously on the event.
        assertEquals(before + 1, picker.adapter.getItemCount());
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition needs.
        picker.measure(0, 0);
        picker.layout(0, 0, 480, 2000);
        for (int i = 0; i < picker.adapter.getItemCount(); i++) {
            // Positions whose item is null are skipped; only the row with the new account's id is
            // clicked.
            if (picker.adapter.getItem(i) != null && card.getId().equals(picker.adapter.getItem(i).getId())) {
                picker.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        shoot(activity, 1);

        await(() -> PrefStore.pendingImagesV2.get().size() == 1);
        UploadTask kept = PrefStore.pendingImagesV2.get().get(0);
        // The account is read again from the database for its guid, which the kept task must
        // carry.
        assertEquals(Account.find(card.getId()).getGuId(), kept.accountGuid);
        assertTrue(new File(kept.path).exists());
        assertEquals("Suica", activity.getBinding().accountButton.getText().toString());
        assertEquals(View.VISIBLE, activity.getBinding().sendButton.getVisibility());
        // Not sent yet: the camera opened again shows it, to go with the next send
        CameraActivity again = camera(new Intent());
        await(() -> again.getAdapter().getItemCount() == 1);
        // Turned to landscape, the camera is made again and still shows it
        CameraActivity turned = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().recreate().get();
        await(() -> turned.getAdapter().getItemCount() == 1);
    }

    @Test
    public void previewResultsAreAppliedByTheCamera() throws Exception {
        Account card = Account.findAllSorted().get(1); // カード, the second account of a new user
        CameraActivity activity = camera(new Intent());
        UploadTask first = photo(wallet), second = photo(wallet);
        activity.getAdapter().setItems(new ArrayList<>(Arrays.asList(first, second)));

        // The preview's account choice comes back with result 0
        Intent open = new Intent(activity, CameraPreviewActivity.class).putExtra("url", first.getFullPath());
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, open).setup().get();
        Intent chosen = new Intent().putExtra("url", first.getFullPath());
        // Sets the preview's result intent for the chosen account. Passing that result to the
        // camera's onActivityResult changes the first pending photo's account guid to the card's.
        CameraPreviewActivity.onAccountChosen(chosen, preview, card);
        activity.onActivityResult(10000, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(Account.find(card.getId()).getGuId(), PrefStore.pendingImagesV2.get().get(0).accountGuid);

        // Its delete item answers 12121231, and the camera drops the photo
        preview = Robolectric.buildActivity(CameraPreviewActivity.class, new Intent(open).putExtra("url", second.getFullPath())).setup().get();
        // The delete menu item finishes the preview with a result that makes the camera remove the
        // second photo from both its adapter and the pending list.
        shadowOf(preview).clickMenuItem(R.id.menu_delete_photo);
        assertTrue(preview.isFinishing());
        activity.onActivityResult(10000, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(Collections.singletonList(first), activity.getAdapter().getItems());
        assertEquals(Collections.singletonList(first), PrefStore.pendingImagesV2.get());
    }

    @Test
    public void sendUploadsToTheStandInAndMarksTheReceiptUploaded() throws Exception {
        // Opened with no extras, as the home card's カメラを開く and the FAB's 撮影 open it: on the first account.
        CameraActivity activity = camera(new Intent());
        assertEquals("現金", activity.getBinding().accountButton.getText().toString());
        UploadTask task = photo(wallet);
        activity.getAdapter().setItems(new ArrayList<>(Collections.singletonList(task)));
        // Sending starts ReceiptStatusActivity at once and uploads in the background. The pending
        // list is emptied once the task is DONE.
        activity.getBinding().sendButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiptStatusActivity.class.getName(), next.getComponent().getClassName());
        await(() -> task.status == UploadTask.Status.DONE);
        assertTrue(PrefStore.pendingImagesV2.get().isEmpty());
        // The next sync brings the receipt the stand-in made, with its image stored
        await(() -> EntityRepository.forClass(Receipt.class).findAllByQuery(
                new QueryBuilder(Receipt.class).select("id").whereBoolean("has_image", true)).size() == 1);
        assertTrue(PrefStore.failedImagesV2.get().isEmpty());
    }

    @Test
    public void aFailedSendLandsInTheFailedList() throws Exception {
        UploadTask task = photo(wallet);
        StubServer.stop();
        // With the server stopped the upload fails. The task is moved from the pending list to the
        // failed list with status FAILED.
        new ImageUploadTask(Collections.singletonList(task)).execute();

        await(() -> !PrefStore.failedImagesV2.get().isEmpty());
        assertEquals(UploadTask.Status.FAILED, task.status);
        assertEquals(Collections.singletonList(task), PrefStore.failedImagesV2.get());
        assertTrue(PrefStore.pendingImagesV2.get().isEmpty());
    }

    static Receipt receipt(int status) {
        // A saved receipt with the given status. The rest of the constructor's arguments are fixed
        // by this helper.
        Receipt receipt = new Receipt(true, null, status, new Date(), null, null);
        receipt.save();
        return receipt;
    }

    /**
     * The view type of every adapter position, in order, so a whole list's layout is compared in
     * one assertion.
     */
    static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    @Test
    public void statusListGroupsAsTheServerReportsWithResendAndDelete() throws Exception {
        UploadTask failed = photo(wallet);
        // Moves the photo from the pending list to the failed list, as a failed upload leaves it.
        PrefStore.pendingImagesV2.remove(failed);
        failed.status = UploadTask.Status.FAILED;
        PrefStore.failedImagesV2.add(failed);
        receipt(Receipt.RECEIVED);
        Receipt unreadable = receipt(Receipt.INVALID);

        ReceiptStatusActivity activity = Robolectric.buildActivity(ReceiptStatusActivity.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // The failed photo, the received receipt and the unreadable receipt each show as their own
        // row type, in this order.
        assertEquals(Arrays.asList(1, 3, 4), types(list));
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        // Resend the failed photo: it goes back to pending and is sent again
        UploadTask resent = ReceiptStatusAdapter.getItems((ReceiptStatusAdapter) list.getAdapter()).get(0).pendingImage;
        // Clicking the failed photo's row and confirming puts it back on the pending list and
        // uploads it again.
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrefStore.failedImagesV2.get().isEmpty());
        await(() -> resent.status == UploadTask.Status.DONE);
        assertTrue(PrefStore.pendingImagesV2.get().isEmpty());
        // The sync after the upload brings its receipt, and the list reloads
        await(() -> types(list).equals(Arrays.asList(3, 3, 4)));
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        // Delete the unreadable receipt
        ReceiptStatusAdapter.FailedViewHolder row = (ReceiptStatusAdapter.FailedViewHolder) list.findViewHolderForAdapterPosition(2);
        row.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Passes whether the receipt was removed or only soft-deleted.
        assertTrue(Receipt.find(unreadable.getId()) == null || Receipt.find(unreadable.getId()).isDeleted());
        assertEquals(Arrays.asList(3, 3), types(list));
        // The month's quota line offers more uploads
        activity.quotaText.performClick();
        // The quota line starts an activity that is told it was opened from ReceiptStatusActivity.
        assertEquals("ReceiptStatusActivity", shadowOf(activity).getNextStartedActivity().getStringExtra("screen_from"));
    }

    @Test
    public void theOffersReceiptLimitIsEnforced() throws Exception {
        // Offer 101 of the stand-in takes one receipt
        boolean[] registered = {false};
        // Registers for offer 101 with empty questionnaire answers. failure does nothing, so if
        // registration fails the await times out and the test fails there.
        DrWalletApi.getService().registerRlo(101, new ReceiptCampaign.CampaignEnqueteAnswers(new ArrayList<>()), new Callback<ReceiptCampaign>() {
            @Override
            public void success(ReceiptCampaign campaign, Response response) {
                registered[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        await(() -> registered[0]);
        CameraActivity activity = camera(new Intent().putExtra("offer_id", 101));
        // receiptCampaign is set once the camera has loaded the offer for offer_id.
        await(() -> activity.receiptCampaign != null);
        assertEquals("キャンペーン用レシートを撮影！ (0/1枚)", activity.getBinding().campaignText.getText().toString());

        shoot(activity, 1);
        assertEquals("キャンペーン用レシートを撮影！ (1/1枚)", activity.getBinding().campaignText.getText().toString());
        // Clears earlier toasts so the next check sees only the toast from this capture.
        ShadowToast.reset();
        // A further capture beyond the offer's limit is rejected with the limit toast, and the
        // adapter keeps a single photo.
        activity.handleCapturedFile(new File(activity.getFilesDir(), "extra.jpg"));
        assertEquals(activity.getString(R.string.campaign_receipt_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getAdapter().getItemCount());
    }

    @Test
    public void thumbnailsShowTheirAccountPreviewDeleteAndPrepareTheUpload() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ImageAdapter adapter = new ImageAdapter(host);
        ReceiptFile first = new ReceiptFile(Uri.parse(photo(wallet).getFullPath()), wallet.getGuId());
        ReceiptFile second = new ReceiptFile(Uri.parse(photo(wallet).getFullPath()), wallet.getGuId());
        // Two images on the wallet's account, bound in a RecyclerView laid out by hand so the
        // first row's holder exists.
        adapter.setImages(new ArrayList<>(Arrays.asList(first, second)));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        ImageAdapter.ImageHolder row = (ImageAdapter.ImageHolder) list.findViewHolderForAdapterPosition(0);
        // The row shows the name of the account whose guid the image carries.
        assertEquals("現金", row.nameView.getText().toString());
        row.imageView.performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(first.uri.toString(), preview.getStringExtra("url"));
        // The delete button removes only that row's image, which leaves the second one.
        row.deleteButton.performClick();
        assertEquals(Collections.singletonList(second), adapter.getImages());

        // The kept image becomes an upload of its own copy, with its account
        UploadTask upload = second.prepareUpload(host);
        assertTrue(new File(upload.path).exists());
        assertEquals(wallet.getGuId(), upload.accountGuid);
    }

    @Test
    public void anArticleOpensInTheWebViewWithItsTitle() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ArticleSection.ArticleViewHolder card = (ArticleSection.ArticleViewHolder) new ArticleSection()
                .createViewHolder(LayoutInflater.from(home), new FrameLayout(home));
        RssItem article = new RssItem();
        article.title = "家計簿のつけ方";
        article.link = "http://127.0.0.1/navi/1";
        // Calls the card's click listener directly, as a tap on the article would.
        card.createLinkClickListener(article).onClick(card.itemView);

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The opened page loads the article's link with "#primary" added, and the activity's title
        // is the article's title.
        assertEquals("http://127.0.0.1/navi/1#primary", shadowOf(web).getLastLoadedUrl());
        assertEquals("家計簿のつけ方", page.getTitle().toString());
        // A drwallet://webview link, as a campaign's questionnaire gives, opens the page of the app's site
        String enquete = "https://www.expense-app.example/offers/102/enquete?is_sending=1";
        // The link passes the URL in its url parameter. WebViewActivity loads it only when its
        // scheme and host match share_url and otherwise finishes without a WebView, so this
        // assertion also shows that the URL matches share_url.
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("drwallet://webview?url=" + Uri.encode(enquete)))).setup().get();
        web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(enquete, shadowOf(web).getLastLoadedUrl());
    }
}
