/*
 * Dialog button handler that opens the camera screen, using the context of the adapter reached
 * through the menu listener that built the dialog; the pressed button and the dialog itself are
 * ignored.
 */
package app.account.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.melrero.dr.wallet.ui.activity.CameraActivity;

public class CameraClickListener implements DialogInterface.OnClickListener {
    public final ResendMenuClickListener resendMenuClickListener;

    public CameraClickListener(ResendMenuClickListener outer) {
        resendMenuClickListener = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        resendMenuClickListener.adapter.context.startActivity(
                new Intent(resendMenuClickListener.adapter.context, CameraActivity.class));
    }
}
