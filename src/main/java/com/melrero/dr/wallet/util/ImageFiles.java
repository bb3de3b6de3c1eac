/*
 * File helpers for images: deferred deletion, extension lookup, and JPEG saving of bitmaps or
 * content URIs into the app's private files directory.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageFiles {

    /**
     * On a worker thread the file is only marked for deletion when the VM exits, so it stays on
     * disk until the process ends.
     */
    public static void deleteLater(final String filePath) {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                new File(filePath).deleteOnExit();
                return null;
            }
        }
    );
    }

    /**
     * "a/b.jpg" gives "jpg"; a path with no dot, or only a leading dot like ".png" (index 0),
     * gives "".
     */
    public static String getFileExtension(String filePath) {
        int idx = filePath.lastIndexOf('.');
        if (idx > 0) {
            return filePath.substring(idx + 1);
        } else {
            return "";
        }
    }

    //
    // ビットマップを日時名のJPEGとしてアプリ領域に保存する
    //
    public static File saveBitmapToFile(Context context, Bitmap bitmap) {
        File dir = context.getFilesDir();
        // Names have one-second resolution, so two saves in the same second write to the same file
        // and the second overwrites the first.
        String dateText = "yyyyMMdd_HHmmss";
        String jpgText = ".jpg";
        SimpleDateFormat sdf = new SimpleDateFormat(dateText, Locale.JAPAN);
        String date = sdf.format(new Date());
        // saveDir設置先フォルダ - fileName 設置先フォルダ内でのファイル名
        File file = new File(dir, date + jpgText);

        // An IOException is swallowed and the File is still returned, so the file may be missing
        // or partly written.
        try {
            // OutputStreamに書き出し先のfileを設定
            FileOutputStream fileOutSt = new FileOutputStream(file.getPath());
            BufferedOutputStream bufferOutSt = new BufferedOutputStream(fileOutSt);
            // JPEG at quality 90, written through a buffer.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferOutSt);
            bufferOutSt.flush();
            // flush pushes the buffered bytes to the file stream before sync forces them onto
            // storage.
            fileOutSt.getFD().sync();

            bufferOutSt.close(); // バッファを閉じる
            // The caller's bitmap is recycled and cannot be drawn or reused afterwards.
            bitmap.recycle();
        } catch (IOException e) {

        }
        return file;
    }

    public static File saveTempImage(final Context context, final Bitmap focusedBmp) throws IOException {
        // Millisecond timestamp in the name, and full quality 100 below.
        String outName = "intent_image_" + System.currentTimeMillis() + ".jpg";
        final File targetFile = new File(context.getFilesDir(), outName);
        FileOutputStream fos = new FileOutputStream(targetFile);
        final boolean stored = focusedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
        // When compress reports failure, null is returned, though the empty or partial file is
        // left in place.
        if (! stored) {
            return null;
        }
        return targetFile;
    }

    public static File saveUriAsImage(final Context context, Uri contentUri) throws IOException {
        // The full image is decoded into memory; an IOException from reading the URI propagates to
        // the caller.
        final Bitmap bitmap =
            MediaStore.Images.Media.getBitmap(context.getContentResolver(), contentUri);
        return saveTempImage(context, bitmap);
    }
}
