/*
 * Runs a back-facing camera preview inside a bare FrameLayout and turns captures into rotated
 * image files. onResume checks the camera permission and either requests it, explains it in a
 * dialog, or calls attachPreview, which reopens the camera and installs a CameraPreview surface;
 * onPause releases the camera again. takePicture hands the JPEG bytes to a background task that
 * decodes them downsampled, rotates them by getCameraRotation and saves them, then reports the
 * file or a failure to the caller on the main thread. The fragment's camera field and the
 * preview's own camera reference are cleared together by releaseCamera.
 */
package com.melrero.dr.wallet.ui.fragment;

import callback.ResultCallback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import report.Logger;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.Dialogs;
import com.melrero.dr.wallet.util.ImageFiles;
import com.melrero.dr.wallet.util.PermissionHelper;
import com.melrero.dr.wallet.util.TaskExecutor;
import com.melrero.dr.wallet.util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraFragment extends BaseFragment {
   /**
    * Open camera, or null before openCamera succeeds and after releaseCamera; setTorch,
    * setContinuousFocus and takePicture skip their work or report failure while it is null.
    */
   public Camera camera;
   /**
    * Container that holds the preview: created in onCreateView, replaced by whatever container
    * attachPreview is given, and used to post the delayed steps after a capture.
    */
   public View view;
   public AlertDialog.Builder dialog;
   /**
    * True from the start of an autoFocus request until its callback has been forwarded once, so
    * the listener is not called again for the same request.
    */
   public Boolean autoFocusPending;
   /**
    * Info of the camera picked by openCamera; getCameraRotation reads its facing and orientation,
    * so it must be set before any rotation is computed.
    */
   public Camera.CameraInfo cameraInfo;
   public CameraPreview preview;

   public CameraFragment() {
      this.autoFocusPending = false;
   }

   /**
    * Compares image and requested size by their long and short sides, so orientation does not
    * matter, and returns 1 when any dimension is zero or negative or the image already fits.
    * Otherwise the short sides decide: a 3264x2448 image with a 2000x1500 request gives 2448/1500
    * = 1.63, rounded to 2.
    */
   public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
      if (reqHeight > 0 && reqWidth > 0 && width > 0 && height > 0) {
         int longSide = Math.max(width, height);
         int shortSide = Math.min(width, height);
         int reqLongSide = Math.max(reqWidth, reqHeight);
         int reqShortSide = Math.min(reqWidth, reqHeight);

         if (longSide > reqLongSide || shortSide > reqShortSide) {
            return shortSide > longSide ? Math.round((float)longSide / (float)reqLongSide) : Math.round((float)shortSide / (float)reqShortSide);
         } else {
            return 1;
         }
      } else {
         return 1;
      }
   }

   /**
    * Decodes the bytes twice: the first pass with inJustDecodeBounds only fills outWidth and
    * outHeight, which pick the sample size, and the second decodes the pixels at that reduced
    * size. Returns null for null data; BitmapFactory also returns null when the bytes cannot be
    * decoded.
    */
   public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
      if (data == null) {
         return null;
      } else {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeByteArray(data, 0, data.length, options);
         options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
         // RGB_565 stores two bytes per pixel instead of four, halving the memory of the decoded
         // photo; it has no alpha, which a camera JPEG does not carry.
         options.inPreferredConfig = Bitmap.Config.RGB_565;
         options.inJustDecodeBounds = false;
         options.inPurgeable = true;
         return BitmapFactory.decodeByteArray(data, 0, data.length, options);
      }
   }

   /**
    * Switches the camera from continuous focus to "auto" mode, cancels any focus cycle in progress
    * and starts a new one. When that cycle ends the listener is called once, with success passed
    * as true; exceptions from the camera are printed and the listener is then not called.
    */
   public void autoFocus(final Camera.AutoFocusCallback listener) {
      try {
         this.autoFocusPending = true;
         this.setContinuousFocus(false);
         this.getCamera().cancelAutoFocus();
         this.getCamera().autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusedCamera) {
               StringBuilder focusLog = new StringBuilder();
               focusLog.append(success);
               focusLog.append("::");
               if (autoFocusPending && listener != null) {
                  listener.onAutoFocus(true, focusedCamera);
                  // Cleared after forwarding so a repeated callback for the same cycle is ignored.
                  autoFocusPending = false;
               }

            }
         });
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public Camera getCamera() {
      return this.camera;
   }

   /**
    * Maps the display rotation constant 0-3 to 0, 90, 180 or 270 degrees and combines it with the
    * sensor orientation. A front camera (facing 1) is mirrored: orientation 270 at display
    * rotation 1 gives (270+90)%360 = 0, then (360-0)%360 = 0. A back camera with orientation 90 at
    * rotation 0 gives (90-0+360)%360 = 90. Needs cameraInfo from openCamera and an attached
    * activity.
    */
   public int getCameraRotation() {
      int rotation = this.getActivity().getWindowManager().getDefaultDisplay().getRotation();
      int degrees = 0;
      if (rotation != 0) {
         if (rotation != 1) {
            if (rotation != 2) {
               if (rotation == 3) {
                  degrees = 270;
               }
            } else {
               degrees = 180;
            }
         } else {
            degrees = 90;
         }
      }

      int result;
      if (this.cameraInfo.facing == 1) {
         result = (360 - (this.cameraInfo.orientation + degrees) % 360) % 360;
      } else {
         result = (this.cameraInfo.orientation - degrees + 360) % 360;
      }

      return result;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Code 123 is the one used when the denied-permission dialog opens the app's settings
      // screen; on return the preview is attached only if the permission was granted there.
      if (requestCode == 123 && PermissionHelper.hasCameraPermission(this.getActivity())) {
         this.attachPreview(this.view);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The fragment's view is a plain FrameLayout built in code; attachPreview later fills it
      // with the CameraPreview.
      this.view = new FrameLayout(this.getActivity());
      ((FrameLayout)this.view).setForegroundGravity(80);
      return this.view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Frees the camera while the fragment is not visible; onResume reopens it because the field
      // is then null.
      this.releaseCamera();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // PermissionHelper reports the outcome through one of the three callbacks below.
      PermissionHelper.handleFragmentPermissionResult(this, requestCode, permissions, grantResults, new PermissionHelper.FragmentPermissionResultListener() {
         @Override
         public void onDenied(final Fragment fragment, String permission) {
            // The non-cancelable dialog leaves two ways out: the app's details settings screen, or
            // cancel, which closes the activity.
            Dialogs.createBuilder(getActivity()).setCancelable(false).setMessage("カメラ使用の権限がありません。端末の設定からカメラ使用の権限を許可してください。").setPositiveButton(getString(R.string.open_settings), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialogInterface, int which) {
                  Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getActivity().getPackageName()));
                  // Started from the fragment with code 123 so onActivityResult retries the
                  // preview on return.
                  fragment.startActivityForResult(intent, 123);
               }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialogInterface, int which) {
                  getActivity().finish();
               }
            }).show();
         }

         @Override
         public void onGranted(Fragment fragment, String permission) {
            attachPreview(view);
         }

         @Override
         public void onShowRationale(Fragment fragment, String permission) {
            // force true rebuilds and shows the rationale dialog even if one was already built.
            showPermissionDialog(fragment, true);
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      // Runs only when no camera is open, as on first start and after onPause. A pending rationale
      // goes through requestCameraPermission, a granted permission attaches the preview directly,
      // and otherwise the rationale dialog is shown.
      if (this.camera == null) {
         if (PermissionHelper.shouldShowRationale(this, "android.permission.CAMERA")) {
            this.requestCameraPermission();
         } else if (PermissionHelper.isPermissionGranted(this.getContext(), "android.permission.CAMERA")) {
            this.attachPreview(this.view);
         } else {
            this.showPermissionDialog(this, false);
         }
      }

   }

   /**
    * Opens the first camera whose facing is 0, the back-facing constant of Camera.CameraInfo, and
    * keeps its info for the rotation math. With no such camera both fields keep their previous
    * values. Camera.open throws a RuntimeException when the camera is busy or unavailable; that is
    * logged, shown as a toast and closes the activity.
    */
   public void openCamera() {
      try {
         int numberOfCameras = Camera.getNumberOfCameras();

         for(int i = 0; i < numberOfCameras; ++i) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 0) {
               this.camera = Camera.open(i);
               this.cameraInfo = cameraInfo;
               break;
            }
         }
      } catch (RuntimeException e) {
         e.printStackTrace();
         Logger.getInstance().logException(e);
         ToastHelper.showToast("カメラを起動できませんでした、連続して出る場合は端末を再起動してください");
         this.getActivity().finish();
      }

   }

   /**
    * Stops and releases the hardware camera and clears both references; nulling the preview's own
    * camera field makes its startPreview and surface callbacks, which check for null, skip the
    * released camera. With nothing open the call does nothing.
    */
   public final void releaseCamera() {
      Camera currentCamera = this.camera;
      if (currentCamera != null) {
         currentCamera.stopPreview();
         this.camera.release();
         this.camera = null;
      }

      CameraPreview currentPreview = this.preview;
      if (currentPreview != null) {
         currentPreview.destroyDrawingCache();
         this.preview.camera = null;
      }

   }

   /**
    * The camera stops its preview after takePicture, so this restarts it and requests a new
    * layout; preview must already exist from attachPreview.
    */
   public void restartPreview() {
      this.preview.startPreview();
      this.preview.requestLayout();
   }

   /**
    * Runs on a background thread from takePicture. Decodes the JPEG downsampled toward 2000x1500
    * (see calculateSampleSize), retrying once after a garbage collection on OutOfMemoryError,
    * rotates the bitmap by getCameraRotation and writes it with ImageFiles. Null data, a second
    * out-of-memory error or a detached fragment returns null, which takePicture reports as
    * onFailure.
    */
   public final File saveRotatedPhoto(byte[] data) {
      Bitmap bitmap;
      if (data != null) {
         try {
            bitmap = decodeSampledBitmap(data, 2000, 1500);
         } catch (OutOfMemoryError e) {
            System.gc();

            try {
               bitmap = decodeSampledBitmap(data, 2000, 1500);
            } catch (OutOfMemoryError retryError) {
               bitmap = null;
            }
         }
      } else {
         bitmap = null;
      }

      // getActivity is checked because getCameraRotation reads the window manager through it.
      if (bitmap != null && this.getActivity() != null) {
         Matrix matrix = new Matrix();
         // Same angle that attachPreview passes to setDisplayOrientation, so the file matches the
         // orientation shown in the preview.
         matrix.postRotate((float)this.getCameraRotation());

         try {
            // filter true smooths the rotated pixels; at 90 or 270 degrees the result has width
            // and height swapped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
         } catch (OutOfMemoryError e) {
            try {
               System.gc();
               bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError retryError) {
               e.printStackTrace();
               return null;
            }
         }

         // Checked again because the fragment can detach while the bitmap is rotated on the
         // background thread.
         if (this.getActivity() == null) {
            return null;
         }

         return ImageFiles.saveBitmapToFile(this.getActivity(), bitmap);
      } else {
         return null;
      }
   }

   /**
    * Uses "continuous-picture" only when enabled and the camera lists that mode; every other case
    * sets "auto", which autoFocus relies on before starting a focus cycle. A RuntimeException from
    * setParameters inside the try is logged and leaves the previous mode.
    */
   public final void setContinuousFocus(boolean enabled) {
      if (this.camera == null) {
         return;
      }

      boolean continuous = this.camera.getParameters().getSupportedFocusModes().contains("continuous-picture") && enabled;
      try {
         if (continuous) {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode("continuous-picture");
            this.camera.setParameters(parameters);
         } else {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode("auto");
            this.camera.setParameters(parameters);
         }
      } catch (RuntimeException e) {
         e.printStackTrace();
         Logger.getInstance().logException(e);
      }
   }

   /**
    * Switches the torch only when the camera lists both the torch and off flash modes; otherwise a
    * toast reports the device lacks support. Returns without changes when the parameters or their
    * flash-mode list are null, or when reading them throws.
    */
   public void setTorch(Boolean enabled) {
      if (this.camera != null) {
         Camera.Parameters parameters;
         try {
            parameters = this.camera.getParameters();
            if (parameters == null || parameters.getSupportedFlashModes() == null) {
               return;
            }
         } catch (RuntimeException e) {
            Logger.getInstance().logException(e);
            return;
         }

         if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH) && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
            boolean torchOn = enabled;
            if (torchOn) {
               parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
               parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
         } else {
            ToastHelper.showToast("端末が対応していません");
         }

         this.camera.setParameters(parameters);
      }

   }

   /**
    * Captures one JPEG; shutter and raw callbacks are null so only the compressed bytes arrive.
    * The preview restarts 500 ms after capture and continuous focus returns 500 ms after that,
    * while saveRotatedPhoto runs on a background task. The callback gets onSuccess with the file
    * or onFailure on the main thread, and onFailure directly when no camera is open or takePicture
    * throws.
    */
   public void takePicture(final ResultCallback<File> callback) {
      if (this.camera != null) {
         try {
            this.camera.takePicture((Camera.ShutterCallback)null, (Camera.PictureCallback)null, new Camera.PictureCallback() {
               @Override
               public void onPictureTaken(final byte[] data, Camera pictureCamera) {
                  // The delays are chained on the container so the focus mode is set only after
                  // the preview is running again.
                  view.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        restartPreview();
                        view.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              setContinuousFocus(true);
                           }
                        }, 500L);
                     }
                  }, 500L);

                  TaskExecutor.executeSafely(new AsyncTask<Object, Object, File>() {
                     @Override
                     public File doInBackground(Object... params) {
                        return saveRotatedPhoto(data);
                     }

                     @Override
                     public void onPostExecute(File file) {
                        if (file != null) {
                           callback.onSuccess(file);
                        } else {
                           callback.onFailure();
                        }

                     }
                  });
               }
            });
         } catch (RuntimeException e) {
            e.printStackTrace();
            callback.onFailure();
         }
      } else {
         callback.onFailure();
      }
   }

   /**
    * Rebuilds the whole preview: releases any camera this fragment still holds so opening does not
    * fail on it, opens a new one, and replaces the container's children with a fresh
    * CameraPreview; the container must be a FrameLayout. The display orientation comes from
    * getCameraRotation, and startPreview is posted so it runs in a later main-thread message,
    * after the new view has been added. Without an open camera or an activity nothing is attached.
    */
   public final void attachPreview(View container) {
      this.releaseCamera();
      this.openCamera();
      // Stored before the null check so later posts use the new container even if opening failed.
      this.view = container;
      if (this.camera != null && this.getActivity() != null) {
         this.preview = new CameraFragment.CameraPreview(this.getActivity().getBaseContext(), this.camera, container);
         FrameLayout layout = (FrameLayout)container;
         layout.removeAllViews();
         layout.addView(this.preview);
         this.camera.setDisplayOrientation(this.getCameraRotation());
         this.camera.getParameters().setRotation(this.getCameraRotation());
         this.preview.requestLayout();
         this.preview.post(new Runnable() {
            @Override
            public void run() {
               preview.startPreview();
               preview.requestLayout();
            }
         });
      }

   }

   /**
    * Asks PermissionHelper for the camera permission state: when denied the system request is
    * made, when granted the preview is attached in a posted runnable, and when a rationale is due
    * the dialog is shown without forcing a rebuild.
    */
   public final void requestCameraPermission() {
      PermissionHelper.checkFragmentPermission(this, "android.permission.CAMERA", new PermissionHelper.FragmentPermissionCallback() {
         @Override
         public void onDenied(Fragment fragment, List<String> permissions) {
            PermissionHelper.requestPermission(fragment, "android.permission.CAMERA");
         }

         @Override
         public void onGranted(Fragment fragment) {
            view.post(new Runnable() {
               @Override
               public void run() {
                  attachPreview(view);
               }
            });
         }

         @Override
         public void onShowRationale(Fragment fragment, String permission, String message) {
            showPermissionDialog(fragment, false);
         }
      });
   }

   /**
    * The OK button dismisses the dialog and then makes the system permission request for the given
    * fragment; with force false and a dialog already built, the call shows nothing.
    */
   public final void showPermissionDialog(final Fragment fragment, boolean force) {
      // The dialog is built once unless a rebuild is forced
      if (this.dialog == null || force) {
         this.dialog = Dialogs.createBuilder(getActivity()).setCancelable(false).setMessage(R.string.permission_rationale_camera).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
               dialogInterface.dismiss();
               PermissionHelper.requestPermission(fragment, "android.permission.CAMERA");
            }
         });
         this.dialog.show();
      }
   }

   /**
    * SurfaceView that shows the camera preview and picks preview and picture sizes. The preview
    * size is chosen on the first measure, each measure then applies it to the camera, and each
    * changed layout sizes the enclosing container to the preview's aspect ratio, anchored at the
    * bottom. Surface callbacks and startPreview do nothing once releaseCamera has cleared its
    * camera.
    */
   public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
      public Camera camera;
      public Context context;
      public SurfaceHolder holder;
      /**
       * Chosen once in onMeasure and kept for the life of this view; null until then.
       */
      public Camera.Size previewSize;
      public View container;
      public List<Camera.Size> supportedPreviewSizes;
      public List<String> supportedFlashModes;

      /**
       * Reads the camera's supported sizes before registering for surface callbacks; the holder
       * keeps the screen on while this surface is shown.
       */
      public CameraPreview(Context context, Camera camera, View container) {
         super(context);
         this.container = container;
         this.context = context;
         this.initCamera(camera);
         this.holder = this.getHolder();
         this.holder.addCallback(this);
         this.holder.setKeepScreenOn(true);
         this.holder.setType(3);
      }

      /**
       * Sorts the supported picture sizes by long side, smallest first, then returns the first
       * whose height/width ratio lies within a tolerance of the preview's height/width and whose
       * short side exceeds 1024. The tolerance widens from 0.1 in steps of 0.1 while below 0.5.
       * For a 1920x1080 preview the target is 0.5625, and a 3264x1836 size (ratio 0.5625, short
       * side 1836) matches in the first pass. With no match the middle size of the sorted list is
       * used.
       */
      public final Camera.Size chooseBestPictureSize(Camera.Parameters parameters, int width, int height) {
         List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
         Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size first, Camera.Size second) {
               return Integer.valueOf(Math.max(first.width, first.height)).compareTo(Integer.valueOf(Math.max(second.width, second.height)));
            }
         });
         float targetRatio = (float)height / (float)width;

         for (double tolerance = 0.1D; tolerance < 0.5D; tolerance += 0.1D) {
            for (Camera.Size size : sizes) {
               if (size.height == width) {
                  continue;
               }

               double ratio = (double)size.height / (double)size.width;
               if (ratio <= (double)targetRatio + tolerance && ratio >= (double)targetRatio - tolerance && Math.min(size.height, size.width) > 1024) {
                  StringBuilder toleranceLog = new StringBuilder();
                  toleranceLog.append("inside_tolerange");
                  toleranceLog.append(tolerance);
                  return size;
               }
            }
         }

         return sizes.get(sizes.size() / 2);
      }

      /**
       * Compares each size's width/height with the view's height/width, so a 1080x1920 view
       * (target 1.778) matches a 1920x1080 size. Square sizes and those whose long side is under
       * 60% of the view's long side are skipped: for that view the long side must reach 1152, so
       * 1280x720 qualifies and 640x480 does not. The first size in list order within the widening
       * tolerance wins; failing that the first non-square size, and only then the middle entry.
       */
      public final Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
         double targetRatio = (double)height / (double)width;

         for (double tolerance = 0.1D; tolerance < 0.5D; tolerance += 0.1D) {
            for (Camera.Size size : sizes) {
               if (size.height == size.width || (float)Math.max(size.height, size.width) < (float)Math.max(width, height) * 0.6F) {
                  continue;
               }

               double ratio = (double)size.width / (double)size.height;
               if (ratio <= targetRatio + tolerance && ratio >= targetRatio - tolerance) {
                  StringBuilder toleranceLog = new StringBuilder();
                  toleranceLog.append("inside_tolerange");
                  toleranceLog.append(tolerance);
                  return size;
               }
            }
         }

         // Fall back to the first non-square size
         for (Camera.Size size : sizes) {
            if (size.height == size.width) {
               continue;
            }

            return size;
         }

         return sizes.get(sizes.size() / 2);
      }

      /**
       * Caches the supported preview sizes for onMeasure before applying parameters; previewSize
       * is still null when the constructor calls this, so the apply step only sets the focus mode.
       */
      public final void initCamera(Camera camera) {
         this.camera = camera;
         this.supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
         this.supportedFlashModes = this.camera.getParameters().getSupportedFlashModes();
         this.applyCameraParameters();
      }

      /**
       * Sets the preview size and applies it, then picks a picture size with the same aspect ratio
       * from those parameters and applies that too. Without a chosen preview size it only restores
       * continuous focus. Any exception, such as a size rejected by setParameters, is logged and
       * the remaining steps are skipped.
       */
      public final void applyCameraParameters() {
         try {
            Camera currentCamera = this.camera;
            if (currentCamera == null) {
               return;
            }
            Camera.Parameters parameters = currentCamera.getParameters();
            if (this.previewSize != null) {
               parameters.setPreviewSize(previewSize.width, previewSize.height);
               camera.setParameters(parameters);
               Camera.Size preferedSize = this.chooseBestPictureSize(parameters, previewSize.width, previewSize.height);
               StringBuilder previewLog = new StringBuilder();
               previewLog.append(previewSize.width);
               previewLog.append("::");
               previewLog.append(previewSize.height);
               parameters.setPictureSize(preferedSize.width, preferedSize.height);
               this.camera.setParameters(parameters);
               StringBuilder pictureLog = new StringBuilder();
               pictureLog.append(preferedSize.width);
               pictureLog.append("::");
               pictureLog.append(preferedSize.height);
            }
            CameraFragment.this.setContinuousFocus(true);
         } catch (Exception e) {
            Logger.getInstance().logException(e);
            e.printStackTrace();
         }

      }

      /**
       * Does nothing after releaseCamera has cleared the camera; camera errors are logged instead
       * of thrown.
       */
      public void startPreview() {
         try {
            if (this.camera != null) {
               this.camera.startPreview();
            }
         } catch (Exception e) {
            Logger.getInstance().logException(e);
            e.printStackTrace();
         }
      }

      /**
       * Only on a size change, lays out the fragment's container, not this view, at full width
       * with a height following the preview's aspect ratio and its bottom at this view's bottom.
       * For display rotations 0 and 2 the preview's width and height are swapped. Example: a
       * 1080x1920 view with a 1440x1080 preview at rotation 0 gives 1080 by 1440, so the container
       * spans from 1920 - 1440*1080/1080 = 480 down to 1920.
       */
      @Override
      public void onLayout(boolean changed, int l, int t, int r, int b) {
         if (changed) {
            int width = r - l;
            int height = b - t;
            int previewWidth;
            int previewHeight;
            if (this.previewSize != null) {
               Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
               if (display == null) {
                  return;
               }

               int rotation = display.getRotation();
               if (rotation == 0) {
                  previewWidth = this.previewSize.height;
                  previewHeight = this.previewSize.width;
               } else if (rotation == 1) {
                  previewWidth = this.previewSize.width;
                  previewHeight = this.previewSize.height;
               } else if (rotation == 2) {
                  previewWidth = this.previewSize.height;
                  previewHeight = this.previewSize.width;
               } else if (rotation == 3) {
                  previewWidth = this.previewSize.width;
                  previewHeight = this.previewSize.height;
               } else {
                  previewHeight = height;
                  previewWidth = width;
               }
            } else {
               previewHeight = height;
               previewWidth = width;
            }

            // Integer math; previewWidth must be non-zero, and the product is formed before
            // dividing so only one rounding step occurs.
            this.container.layout(0, height - previewHeight * width / previewWidth, width, height);
         }
      }

      /**
       * Takes whatever size the parent allows, picks the preview size from it on the first measure
       * only, and reapplies the camera parameters on every measure; previewSize is read below, so
       * a size must have been chosen by then.
       */
      @Override
      public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         int width = View.resolveSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
         int height = View.resolveSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
         this.setMeasuredDimension(width, height);
         if (this.supportedPreviewSizes != null && this.previewSize == null) {
            this.previewSize = this.chooseBestPreviewSize(this.supportedPreviewSizes, width, height);
         }

         StringBuilder measureLog = new StringBuilder();
         measureLog.append("onMeasure");
         measureLog.append(this.previewSize.width);
         measureLog.append("::");
         measureLog.append(this.previewSize.height);
         this.applyCameraParameters();
      }

      @Override
      public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
         // A size change needs no action; the preview size stays as chosen in onMeasure.
         this.holder.getSurface();
      }

      /**
       * Binds the camera to the new surface, which has to happen before startPreview can show
       * frames; an IOException here is logged.
       */
      @Override
      public void surfaceCreated(SurfaceHolder surfaceHolder) {
         try {
            if (this.camera != null) {
               this.camera.setPreviewDisplay(surfaceHolder);
            }
         } catch (IOException e) {
            Logger.getInstance().logException(e);
            e.printStackTrace();
         }

      }

      /**
       * Stops the preview when the surface goes away; the camera stays open until releaseCamera.
       */
      @Override
      public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
         if (this.camera != null) {
            this.camera.stopPreview();
         }

      }
   }
}
