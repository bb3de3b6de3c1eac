/*
 * Runs the receipt camera screen. onCreate attaches a CameraFragment and wires the controls, then
 * either loads the offer's campaign or restores pending photos into a horizontal strip. A shutter
 * tap goes through startCapture, which may autofocus first, and then capturePhoto.
 * handleCapturedFile counts each captured file against the campaign limit, and keepCapturedFile
 * adds it to the adapter and to PrefStore.pendingImagesV2. Tapping a thumbnail opens
 * CameraPreviewActivity, whose result can change that photo's account or delete it. The send
 * button uploads the strip's items, opens the receipt status screen and finishes the activity.
 */
package com.melrero.dr.wallet.ui.activity;

import app.account.ui.ItemListAdapter;
import callback.ResultCallback;
import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.databinding.ActivityCameraBinding;
import app.dialog.AccountDialogs;
import app.upload.ImageUploadTask;
import app.receipt.UploadTask;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melrero.dr.wallet.DrWalletApplication;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.ReceiptCampaign;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.ui.fragment.CameraFragment;
import com.melrero.dr.wallet.util.AnalyticsLogger;
import com.melrero.dr.wallet.util.AnimationUtil;
import com.melrero.dr.wallet.util.Analytics;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.AppsFlyerTracker;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.PrefStore;
import com.melrero.dr.wallet.util.SyncUtils;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.melrero.dr.wallet.util.ToastHelper;
import com.melrero.dr.wallet.util.ViewBindingExtensions;

import retrofit.RetrofitError;
import retrofit.client.Response;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Camera screen for shooting receipts: photos collect in a horizontal strip, are stored as pending
 * uploads, and are handed to ImageUploadTask when the send button is pressed. With an offer id it
 * also enforces the campaign's receipt limit.
 */
public final class CameraActivity extends BaseActivity {
   public static final CameraActivity.Companion Companion = new CameraActivity.Companion((DefaultConstructorMarker)null);
   /**
    * Set only by a successful loadOfferDetails for a campaign that is accepting receipts. While it
    * is null, no limit checks, debounce or count text apply.
    */
   public ReceiptCampaign receiptCampaign;
   /**
    * Inflated on the first getBinding call through ActivityBindingInflater; onCreate makes its
    * root the content view.
    */
   public final Lazy bindingLazy = ViewBindingExtensions.viewBindingLazy(this, ActivityBindingInflater.INSTANCE);
   /**
    * Resolves to the fragment already registered under the tag camera_fragment, so a recreated
    * activity reuses it; otherwise it is a new fragment that onCreate then adds.
    */
   public final Lazy fragmentLazy;
   /**
    * New photos are tagged with this account's GUID. It is replaced by the account dialog, and
    * onCreate overrides it when an account_id extra is present.
    */
   public Account account;
   public final Lazy adapterLazy;

   public CameraActivity() {
      CameraActivity activity = this;
      this.fragmentLazy = LazyKt.lazy(() -> findOrCreateFragment(activity));
      Account selectedAccount;
      // An account_id of -1 means none was passed, so the first synced account is used instead.
      if (this.getIntent() != null && this.getIntent().getIntExtra("account_id", -1) != -1) {
         selectedAccount = Account.find(this.getIntent().getIntExtra("account_id", -1));
      } else {
         selectedAccount = Account.getFirstSynced();
      }

      this.account = selectedAccount;
      this.adapterLazy = LazyKt.lazy(() -> createAdapter(activity));
   }

   /**
    * Given to the help dialog as its view callback so that the dialog's help link opens the camera
    * help URL.
    */
   public static final void bindHelpLink(CameraActivity activity, View view) {
      view.findViewById(R.id.help_link_button).setOnClickListener(clickedView -> openCameraHelp(activity, clickedView));
   }

   public static final void openCameraHelp(CameraActivity activity, View view) {
      AppUtil.openUrl(activity, activity.getString(R.string.url_camera_help));
   }

   /**
    * The focus result is not used to decide whether to shoot, because startCapture schedules
    * shootAfterFocusing on a fixed delay instead.
    */
   public static final void onAutoFocused(boolean success, Camera camera) {
      StringBuilder message = new StringBuilder();
      message.append("onAutoFocus:");
      message.append(success);
   }

   /**
    * Runs 500 ms after autofocus starts: it takes the picture and toggles the fade of the shutter
    * effect as visual feedback.
    */
   public static final void shootAfterFocusing(CameraActivity activity) {
      activity.capturePhoto();
      AnimationUtil.toggleFade(activity.getBinding().shutterEffect, true);
   }

   public static final ItemListAdapter createAdapter(CameraActivity activity) {
      return new ItemListAdapter(activity);
   }

   /**
    * When no fragment is tagged yet, the one returned is not added; onCreate checks isAdded before
    * adding it.
    */
   public static final CameraFragment findOrCreateFragment(CameraActivity activity) {
      CameraFragment fragment = (CameraFragment)activity.getSupportFragmentManager().findFragmentByTag("camera_fragment");
      if (fragment == null) {
         fragment = new CameraFragment();
      }

      return fragment;
   }

   /**
    * Lets the user choose the account for photos taken from now on.
    */
   public static final void onAccountButtonClicked(CameraActivity activity, ActivityCameraBinding binding, View view) {
      AccountDialogs.showAccountDialog(activity, selected -> onAccountChosen(activity, binding, selected), false, false);
   }

   /**
    * Updates the field, the button label and the stored default account id. Photos already in the
    * strip keep the accountGuid they were given at capture.
    */
   public static final void onAccountChosen(CameraActivity activity, ActivityCameraBinding binding, Account selected) {
      activity.account = selected;
      binding.accountButton.setText(selected.getName());
      PrefStore.cameraDefaultAccountId.put(selected.getId());
   }

   /**
    * With a campaign, a tap is refused once the campaign stops accepting receipts. Without a
    * campaign, capture starts with no check and no debounce.
    */
   public static final void onShutterClicked(CameraActivity activity, View view) {
      ReceiptCampaign campaign = activity.receiptCampaign;
      if (campaign != null) {
         if (!campaign.isAcceptingReceipt()) {
            ToastHelper.showToast(activity.getString(R.string.campaign_limit_reached));
            return;
         }

         // Guard against repeated taps for a second
         view.setEnabled(false);
         view.postDelayed(() -> enableShutter(view), 1000L);
      }

      activity.startCapture();
   }

   public static final void enableShutter(View view) {
      view.setEnabled(true);
   }

   /**
    * Makes the send button unclickable first, so that a second tap cannot start another
    * ImageUploadTask before the activity finishes.
    */
   public static final void onSendClicked(CameraActivity activity, View view) {
      view.setClickable(false);
      activity.openReceiptStatus();
   }

   public static final void onFocusClicked(CameraActivity activity, View view) {
      activity.getFragment();
      activity.getFragment().autoFocus(null);
   }

   /**
    * A NullPointerException from the fragment is reported instead of crashing, and the switch
    * stays in its new state either way.
    */
   public static final void onTorchSwitched(CameraActivity activity, CompoundButton button, boolean isChecked) {
      try {
         activity.getFragment().setTorch(isChecked);
      } catch (NullPointerException e) {
         AppUtil.reportException(e);
      }

   }

   /**
    * Persists the autofocus choice. bindListeners restores it on the next visit, and startCapture
    * reads the switch to decide whether to focus first.
    */
   public static final void onAutoFocusSwitched(CompoundButton button, boolean isChecked) {
      PrefStore.afMode.put(isChecked);
   }

   /**
    * Passes the photo's path as url, which onActivityResult uses to find the item again; 10000 is
    * the request code it checks before deleting.
    */
   public static final void openPreview(CameraActivity activity, UploadTask item) {
      Intent intent = new Intent(activity, CameraPreviewActivity.class);
      intent.putExtra("url", item.getFullPath());
      activity.startActivityForResult(intent, 10000);
   }

   /**
    * showPhotoSourceMenu shows the camera help dialog, the same one that onCreate opens on the
    * first visit.
    */
   public static final void onHelpClicked(CameraActivity activity, View view) {
      activity.showPhotoSourceMenu();
   }

   /**
    * Runs on the UI thread once handleCapturedFile has accepted the photo. If the activity is
    * already finishing, the file is deleted in the background and nothing is recorded.
    */
   public static final void keepCapturedFile(CameraActivity activity, File photo) {
      if (activity.isFinishing()) {
         TaskExecutor.executeSafely(new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... objects) {
               photo.delete();
               return null;
            }
         });
         return;
      }

      UploadTask item = new UploadTask(photo.getAbsolutePath());

      try {
         // Reapplies the torch switch's state after the shot. Any runtime failure is reported, and
         // the photo is still kept.
         activity.getFragment().setTorch(activity.getBinding().torchSwitch.isChecked());
      } catch (RuntimeException e) {
         AppUtil.reportException(e);
      }

      // The item keeps the offer id and account that are current at capture; only the preview
      // screen can change its account later.
      item.offerId = activity.getOfferId();
      item.accountGuid = activity.account.getGuId();
      // The insert index equals the current count, so the item is appended: with 2 items it goes
      // to index 2. The list then scrolls there, and updateEmptyState reveals the send button.
      activity.getAdapter().addItem(item, activity.getAdapter().getItemCount());
      activity.getBinding().photoList.smoothScrollToPosition(activity.getAdapter().getItemCount());
      activity.updateEmptyState();
      // Stores the pending item off the UI thread so that loadPendingImages can restore it if the
      // screen is left without sending.
      TaskExecutor.executeSafely(new AsyncTask<Object, Object, Object>() {
         @Override
         public Object doInBackground(Object... objects) {
            PrefStore.pendingImagesV2.add(item);
            return null;
         }
      });
      AnalyticsLogger.logSelectContent(TuplesKt.to("content_type", activity.getString(R.string.content_type_pick_photo)));
   }

   public final void showPhotoSourceMenu() {
      CameraActivity activity = this;
      // The dialog has only an OK button, which dismisses it; the help link inside it is wired by
      // bindHelpLink.
      Dialogs.createInflatedBuilder(this, R.layout.dialog_camera_help, view -> bindHelpLink(activity, view)).setPositiveButton(this.getString(R.string.ok), null).show();
   }

   /**
    * Shows a long toast and ends the screen; loadOfferDetails uses it for each failed or refused
    * campaign.
    */
   public final void showErrorAndFinish(String message) {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      this.finish();
   }

   public final void capturePhoto() {
      // Both callbacks make the shutter clickable again. On success the file still goes through
      // handleCapturedFile, which can reject it because of the campaign limit.
      this.getFragment().takePicture(new ResultCallback<File>() {
         @Override
         public void onSuccess(File file) {
            CameraActivity.this.handleCapturedFile(file);
            CameraActivity.this.getBinding().shutterButton.setClickable(true);
         }

         @Override
         public void onFailure() {
            ToastHelper.showToast(CameraActivity.this.getString(R.string.capture_failed));
            CameraActivity.this.getBinding().shutterButton.setClickable(true);
         }
      });
   }

   /**
    * Does nothing while the fragment is not visible. With autofocus on, the picture is taken 500
    * ms after focusing starts, whatever the focus result; otherwise it is taken at once. An
    * IllegalStateException ends this capture without any message.
    */
   public final void startCapture() {
      this.getBinding().shutterButton.setClickable(true);
      this.getBinding().captureHint.setVisibility(View.GONE);
      if (this.getFragment().isVisible()) {
         try {
            if (this.getBinding().autoFocusSwitch.isChecked()) {
               this.getFragment().autoFocus((success, camera) -> onAutoFocused(success, camera));
               CameraActivity activity = this;
               this.getBinding().photoList.postDelayed(() -> shootAfterFocusing(activity), 500L);
            } else {
               this.capturePhoto();
               AnimationUtil.toggleFade(this.getBinding().shutterEffect, true);
            }
         } catch (IllegalStateException e) {
         }
      }

   }

   /**
    * Photos kept from an earlier visit and not sent yet return to the strip, to go with the next
    * send.
    */
   public final void loadPendingImages() {
      TaskExecutor.executeSafely(new AsyncTask<Object, Object, List<? extends UploadTask>>() {
         @Override
         public List<UploadTask> doInBackground(Object... objects) {
            // Read in the background; onPostExecute then hands the list to the adapter on the UI
            // thread and refreshes the send button.
            List<UploadTask> pendingImages = PrefStore.pendingImagesV2.get();
            return pendingImages;
         }

         @Override
         public void onPostExecute(List<? extends UploadTask> pendingImages) {
            CameraActivity.this.getAdapter().setItems((List<UploadTask>) pendingImages);
            CameraActivity.this.updateEmptyState();
         }
      });
   }

   /**
    * Each getter unwraps its Lazy, so the first call creates the object and later calls return
    * that same instance.
    */
   public final ItemListAdapter getAdapter() {
      return (ItemListAdapter)this.adapterLazy.getValue();
   }

   public final ActivityCameraBinding getBinding() {
      return (ActivityCameraBinding)this.bindingLazy.getValue();
   }

   public final CameraFragment getFragment() {
      return (CameraFragment)this.fragmentLazy.getValue();
   }

   // A deep link's offer_id wins over the one passed as an extra
   public final Integer getOfferId() {
      // An extra of -1 marks a missing id and maps to null. A deep link ending in ?offer_id=42
      // returns 42 even if the extra is 7, and a non-numeric parameter makes Integer.valueOf throw
      // NumberFormatException.
      int offerIdExtra = this.getIntent().getIntExtra("offer_id", -1);
      Uri data = this.getIntent().getData();
      if (data != null) {
         String queryParameter = data.getQueryParameter("offer_id");
         if (queryParameter != null) {
            return Integer.valueOf(queryParameter);
         }
      }

      Integer offerId;
      if (offerIdExtra == -1) {
         offerId = null;
      } else {
         offerId = offerIdExtra;
      }

      return offerId;
   }

   /**
    * The torch always starts off, while autofocus restores its saved setting. account must be
    * non-null here because its name labels the account button.
    */
   public final void bindListeners() {
      ActivityCameraBinding binding = this.getBinding();
      binding.torchSwitch.setChecked(false);
      binding.autoFocusSwitch.setChecked(PrefStore.afMode.get().booleanValue());
      binding.accountButton.setText(this.account.getName());
      CameraActivity activity = this;
      binding.torchSwitch.setOnCheckedChangeListener((button, isChecked) -> onTorchSwitched(activity, button, isChecked));
      binding.autoFocusSwitch.setOnCheckedChangeListener((button, isChecked) -> onAutoFocusSwitched(button, isChecked));
      binding.accountButton.setOnClickListener(view -> onAccountButtonClicked(activity, binding, view));
      binding.shutterButton.setOnClickListener(view -> onShutterClicked(activity, view));
      binding.sendButton.setOnClickListener(view -> onSendClicked(activity, view));
      binding.focusButton.setOnClickListener(view -> onFocusClicked(activity, view));
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Handles CameraPreviewActivity's answer. The returned url selects the strip item with the
      // same full path, or null when nothing matches or data is null.
      List<UploadTask> items = this.getAdapter().getItems();
      Iterator<UploadTask> iterator = items.iterator();

      UploadTask item;
      // A linear search that stops at the first item whose full path equals the url extra.
      do {
         if (!iterator.hasNext()) {
            item = null;
            break;
         }

         item = iterator.next();
      } while (!Intrinsics.areEqual(item.getFullPath(), data != null ? data.getStringExtra("url") : null));

      // An account_id chosen in the preview retags the matched item and rewrites its stored
      // pending copy.
      Integer accountId = null;
      if (data != null) {
         accountId = data.getIntExtra("account_id", -1);
      }

      if (accountId != null && accountId.intValue() != -1) {
         if (item != null) {
            item.accountGuid = Account.find(accountId).getGuId();
         }

         PrefStore.pendingImagesV2.replace(item);
      }

      // The preview screen answers 12121231 when the photo should be removed
      if (requestCode == 10000 && resultCode == 12121231) {
         // Removing the item from both the adapter and the stored list keeps the deleted photo
         // from coming back through loadPendingImages.
         this.getAdapter().removeItem(item);
         PrefStore.pendingImagesV2.remove(item);
         this.getAdapter().notifyDataSetChanged();
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // An account_id extra overrides the account that the constructor picked.
      int accountIdExtra = this.getIntent().getIntExtra("account_id", -1);
      if (accountIdExtra != -1) {
         this.account = Account.find(accountIdExtra);
      }

      this.setContentView(this.getBinding().getRoot());
      // Adding the fragment only when it is not yet added avoids a second camera fragment after
      // the activity is recreated, when findOrCreateFragment has already found the tagged one.
      if (!this.getFragment().isAdded()) {
         this.getSupportFragmentManager().beginTransaction().add(R.id.camera_container, this.getFragment(), "camera_fragment").commit();
      }
      this.bindListeners();
      // The same horizontal layout manager is handed to both the adapter and the RecyclerView.
      LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
      this.getAdapter().setLayoutManager(layoutManager);
      CameraActivity activity = this;
      this.getAdapter().setListener(item -> openPreview(activity, item));
      this.getBinding().photoList.setAdapter(this.getAdapter());
      this.getBinding().photoList.setLayoutManager(layoutManager);
      // The help dialog is shown automatically on the first visit only
      PrefStore.KeyedPref<String, Boolean> tutorial = PrefStore.tutorial;
      if (!tutorial.get("camera").booleanValue()) {
         this.showPhotoSourceMenu();
         tutorial.put("camera", Boolean.TRUE);
      }

      this.getBinding().helpButton.setOnClickListener(view -> onHelpClicked(activity, view));
      SyncUtils.waitForSync(this);
      // With an offer, the campaign is fetched and stored pending photos are not loaded into the
      // strip.
      if (this.getOfferId() != null) {
         this.loadOfferDetails();
      } else {
         this.loadPendingImages();
      }
   }

   /**
    * Shows a loading line, then asks DrWalletApi for the offer's campaign. An error, a null body,
    * a full count or a campaign that is not accepting receipts ends the screen with a toast.
    * Otherwise an info dialog appears and the campaign is stored, which turns on the limit checks.
    */
   public final void loadOfferDetails() {
      this.getBinding().campaignText.setVisibility(View.VISIBLE);
      this.getBinding().campaignText.setText(this.getString(R.string.campaign_loading));
      DrWalletApi.DrWalletService service = DrWalletApi.getService();
      Integer offerId = this.getOfferId();
      String progressMessage = this.getString(R.string.progress_loading);
      service.getRlo(offerId, new DrWalletApi.ProgressCallback<ReceiptCampaign>(this, progressMessage, Boolean.FALSE) {
         @Override
         public void onError(RetrofitError error) {
            CameraActivity activity = CameraActivity.this;
            String message = activity.getString(R.string.campaign_load_failed);
            activity.showErrorAndFinish(message);
         }

         @Override
         public void onSuccess(ReceiptCampaign campaign, Response response) {
            if (campaign == null) {
               this.onError((RetrofitError)null);
            } else if (campaign.current_receipt_count.intValue() >= campaign.limit_receipt_count.intValue()) {
               CameraActivity activity = CameraActivity.this;
               String message = activity.getString(R.string.campaign_limit_reached);
               activity.showErrorAndFinish(message);
            } else if (!campaign.isAcceptingReceipt()) {
               CameraActivity activity = CameraActivity.this;
               String message = activity.getString(R.string.campaign_not_accepting);
               activity.showErrorAndFinish(message);
            } else {
               Dialogs.createBuilder(CameraActivity.this).setTitle(CameraActivity.this.getString(R.string.campaign_receipt_title)).setMessage(CameraActivity.this.getString(R.string.campaign_dialog_message)).setPositiveButton(CameraActivity.this.getString(R.string.ok), null).show();
               CameraActivity.this.receiptCampaign = campaign;
               CameraActivity.this.updateReceiptCountText();
            }
         }
      });
   }

   /**
    * Raises the count locally before the photo is kept. With a limit of 3 and a count of 2, the
    * shot is accepted and the text reads 3/3, and the next shot is refused with a toast.
    */
   public final void handleCapturedFile(File file) {
      ReceiptCampaign campaign = this.receiptCampaign;
      if (campaign != null) {
         if (campaign.current_receipt_count.intValue() >= campaign.limit_receipt_count.intValue()) {
            ToastHelper.showToast(this.getString(R.string.campaign_receipt_limit));
            return;
         }

         campaign.current_receipt_count = campaign.current_receipt_count.intValue() + 1;
         this.updateReceiptCountText();
      }

      CameraActivity activity = this;
      // Posted to the UI thread because keepCapturedFile updates views.
      this.runOnUiThread(() -> keepCapturedFile(activity, file));
   }

   public final void updateReceiptCountText() {
      ReceiptCampaign campaign = this.receiptCampaign;
      if (campaign != null) {
         // A limit of 1000 or more shows only the title. A smaller limit shows the counts, so a
         // count of 2 against 10 reads (2/10枚).
         if (campaign.limit_receipt_count.intValue() >= 1000) {
            this.getBinding().campaignText.setText(this.getString(R.string.campaign_receipt_title));
         } else {
            TextView campaignText = this.getBinding().campaignText;
            String countText = String.format("キャンペーン用レシートを撮影！ (%d/%d枚)", Arrays.copyOf(new Object[]{campaign.current_receipt_count, campaign.limit_receipt_count}, 2));
            campaignText.setText(countText);
         }
      }

   }

   public final void updateEmptyState() {
      // Visibility 0 is View.VISIBLE. An empty strip fades out a visible send button, and the
      // button becomes unclickable when the fade ends.
      if (this.getAdapter().getItemCount() == 0 && this.getBinding().sendButton.getVisibility() == 0) {
         AnimationUtil.fadeOutWithCallback(this.getBinding().sendButton, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
               CameraActivity.this.getBinding().sendButton.setVisibility(View.INVISIBLE);
               CameraActivity.this.getBinding().sendButton.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
         });
      } else {
         this.getBinding().captureHint.setVisibility(View.INVISIBLE);
         // Otherwise the capture hint is hidden, and a send button that is View.INVISIBLE (4)
         // fades in before it is made clickable.
         if (this.getBinding().sendButton.getVisibility() == 4) {
            AnimationUtil.fadeIn(this.getBinding().sendButton);
         }

         this.getBinding().sendButton.setClickable(true);
      }

   }

   public final void openReceiptStatus() {
      // Uploads every item in the strip through ImageUploadTask, opens the status screen and logs
      // the analytics events before finishing.
      TaskExecutor.executeSafely(new ImageUploadTask(this.getAdapter().getItems()), new Void[0]);
      this.startActivity(new Intent(this, ReceiptStatusActivity.class));
      AnalyticsLogger.logTakePhotos();
      DrWalletApplication applicationContext = (DrWalletApplication)this.getApplicationContext();
      AppsFlyerTracker.trackTakePhotos(applicationContext);
      AnalyticsLogger.logSelectContent(TuplesKt.to("content_type", this.getString(R.string.content_type_take_photo)));
      Analytics.trackLog(this.getString(R.string.content_type_take_photo));
      ReceiptCampaign campaign = this.receiptCampaign;
      if (campaign != null) {
         String enquetePageUrl = campaign.enquete_page_url;
         // A missing enquete URL becomes empty, so it fails the prefix check and no link is
         // opened.
         if (enquetePageUrl == null) {
            enquetePageUrl = "";
         }

         if (StringsKt.startsWith(enquetePageUrl, "drwallet://webview", false)) {
            // The target URL is itself URL-encoded, so the query separators are encoded too
            StringBuilder url = new StringBuilder();
            url.append(enquetePageUrl);
            String separator;
            // For example, an encoded URL that already contains %3F gets %26is_sending%3D1
            // appended, and any other gets %3Fis_sending%3D1.
            if (StringsKt.contains(enquetePageUrl, "%3F", false)) {
               separator = "%26";
            } else {
               separator = "%3F";
            }

            url.append(separator);
            url.append("is_sending%3D1");
            AppUtil.openLink(this, url.toString());
         }
      }

      this.finish();
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
