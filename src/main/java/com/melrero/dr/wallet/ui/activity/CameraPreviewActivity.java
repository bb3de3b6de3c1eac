/*
 * Shows a photo from the camera strip full screen, with a menu to reassign its account or delete
 * it. The result intent always carries back the url it was started with, which CameraActivity uses
 * to find the photo. Choosing an account adds account_id and sets result code 0 without closing
 * the screen, while deleting sets 12121231 and finishes.
 */
package com.melrero.dr.wallet.ui.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.ToastHelper;

import app.dialog.AccountDialogs;

public final class CameraPreviewActivity extends ImagePreviewActivity {
   public static final CameraPreviewActivity.Companion Companion = new CameraPreviewActivity.Companion((DefaultConstructorMarker)null);

   /**
    * Result code 0 is RESULT_CANCELED, but CameraActivity reads account_id whatever the result
    * code is.
    */
   public static final void onAccountChosen(Intent resultIntent, CameraPreviewActivity activity, Account account) {
      resultIntent.putExtra("account_id", account.getId().intValue());
      activity.setResult(0, resultIntent);
      ToastHelper.showToast(activity.getString(R.string.account_selected));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.menu_camera_preview, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // A fresh result intent is made for each menu tap; the account lambda captures it, so a
      // result is set only once an account is actually chosen.
      Intent resultIntent = new Intent();
      resultIntent.putExtra("url", this.getIntent().getStringExtra("url"));
      switch(item.getItemId()) {
      case R.id.menu_choose_account:
         CameraPreviewActivity activity = this;
         AccountDialogs.showAccountDialog(this, account -> onAccountChosen(resultIntent, activity, account), false, false);
         return true;
      case R.id.menu_delete_photo:
         // Tells the camera screen to remove this photo
         this.setResult(12121231, resultIntent);
         this.finish();
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
