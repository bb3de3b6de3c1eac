/*
 * Pairs an image uri with an account id and turns it into an UploadTask by first saving the image
 * to a local file.
 */
package app.receipt;

import android.content.Context;
import android.net.Uri;

import com.melrero.dr.wallet.db.model.Account;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.ImageFiles;

import app.db.EntityRepository;

import java.io.File;
import java.io.IOException;

public class ReceiptFile {
  public Uri uri;
  public Integer accountId;

  public ReceiptFile(Uri uri, Integer accountId) {
    this.uri = uri;
    this.accountId = accountId;
  }

  public Account account() {
    return EntityRepository.forClass(Account.class).findByGuid(accountId);
  }

  public UploadTask prepareUpload(Context context) {
    String filePath = null;
    try {
      File file = null;
      try {
        file = ImageFiles.saveUriAsImage(context, uri);
      } catch(OutOfMemoryError e) {
        // One retry is made after requesting garbage collection; a second OutOfMemoryError is not
        // caught here and propagates.
        System.gc();
        file = ImageFiles.saveUriAsImage(context, uri);
      }
      filePath = file.getAbsolutePath();
      UploadTask task = new UploadTask(filePath);
      task.accountGuid = accountId;
      return task;
    } catch (IOException | NullPointerException e) {
      AppUtil.reportException(e);
      e.printStackTrace();
      return null;
    }
  }
}
