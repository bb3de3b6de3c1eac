/*
 * Relaunches the package's launch activity with NEW_TASK and CLEAR_TASK, which drops every
 * activity of the task, and then finishes the calling one.
 */
package startup;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app over from its launcher screen, as after a login or logout.
 */
public final class StartupHelper {

    public static void restart(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
