/*
 * Tracks one upload of a local file: its path identifies it, and progress reports update the
 * status and are forwarded to an optional listener.
 */
package app.receipt;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrero.dr.wallet.db.model.Account;

import app.db.EntityRepository;

public class UploadTask {
  public enum Status { PROGRESS, DONE, FAILED }
  public interface ProgressListener { void onUpdate(float p, Status s); }
  public Integer offerId;
  public Integer accountGuid;
  final public String path;
  /**
   * transient keeps the listener out of serialized forms, so a task restored from one has no
   * listener until setProgressListener is called.
   */
  private transient ProgressListener progressListener;
  public Status status = Status.PROGRESS;
  public float progress = 0;

  public UploadTask(String path) {
    this.path = path;
  }

  public Account getAccount() {
    return EntityRepository.forClass(Account.class).findByGuid(accountGuid);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UploadTask)) return false;
    UploadTask that = (UploadTask) o;
    return path.equals(that.path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  public String getFullPath() {
    return "file://" + path;
  }

  public void onProgress(float p, Status status) {
    progress = p;
    this.status = status;
    // State is stored before notifying, so a listener that reads the task sees the new values.
    if (progressListener != null) progressListener.onUpdate(p, status);
  }

  public void setProgressListener(ProgressListener listener) {
    progressListener = listener;
  }

  /**
   * Only path and accountGuid are restored, in that order; offerId is null, and status and
   * progress keep their defaults.
   */
  private UploadTask(Parcel in) {
    this.path = in.readString();
    this.accountGuid = (Integer)in.readValue(Integer.class.getClassLoader());
  }

  public static final Parcelable.Creator<UploadTask> CREATOR = new Parcelable.Creator<UploadTask>() {
    @Override
    public UploadTask createFromParcel(Parcel in) {
      return new UploadTask(in);
    }

    @Override
    public UploadTask[] newArray(int size) {
      return new UploadTask[size];
    }
  };
}
