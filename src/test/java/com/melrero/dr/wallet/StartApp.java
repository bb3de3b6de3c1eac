/*
 * Runs the app up to its first screen inside Robolectric, with native graphics and a fixed 360×640
 * dp xhdpi screen. With LazyApplication on, the first RuntimeEnvironment.getApplication call is
 * what creates the application, so startServer must run before it. After the launcher activity is
 * set up, the main looper is pumped for a while so background loads land. The visible screen and
 * any showing dialog are then printed and drawn into one bitmap, and the server is stopped in
 * finally.
 */
package com.melrero.dr.wallet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.server.StubServer;

/**
 * The start command (README "Start"): starts the backend stand-in, points the app's base URLs at
 * it, starts the application and the launcher activity the manifest names, prints the texts on
 * the screen and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Starts the backend stand-in and points the base URLs at it; call before the application is
     * made (LazyApplication), as the app reads them when it starts.
     */
    public static void startServer() throws Exception {
        // StubServer.start(0) returns the port in use, and every base URL below is built on it.
        String base = "http://127.0.0.1:" + StubServer.start(0);
        System.setProperty("drwallet.api.url", base + "/api/v1");
        System.setProperty("drwallet.navi.url", base + "/navi");
        System.setProperty("drwallet.maintenance.url", base + "/maintenance/index.json");
        System.setProperty("drwallet.s3.url", base + "/s3/");
        System.setProperty("drwallet.yahoo.url", base);
    }

    @Test
    public void start() throws Exception {
        startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // The launch intent is passed on, so the activity gets the same intent it would get
            // when launched.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Cards load off the main thread and post their results back.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            View screen = activity.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed, so it is used only while it is still
            // showing.
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;

            System.out.println("=== " + launcher.getName());
            printTexts(screen);
            if (dialogView != null) {
                System.out.println("=== dialog");
                printTexts(dialogView);
            }

            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White goes down first, so parts of the window with no background come out white
            // rather than transparent.
            canvas.drawColor(Color.WHITE);
            screen.draw(canvas);
            if (dialogView != null) {
                // Translucent black dims the screen, then the dialog is drawn centred. For
                // example, a 720 px wide screen and a 600 px wide dialog shift the dialog 60 px to
                // the right.
                canvas.drawColor(0x99000000);
                canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            // The path is relative to the working directory; if the target folder does not exist,
            // FileOutputStream fails.
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== saved " + png.getAbsolutePath());
        } finally {
            // Stopped even when a step above throws.
            StubServer.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so texts print depth-first in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
