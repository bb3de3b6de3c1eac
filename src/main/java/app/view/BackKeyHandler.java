/*
 * Forwards back-key releases to a listener, passing the container as the clicked view.
 */
package app.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class BackKeyHandler {
    public ViewGroup container;
    public View.OnClickListener onBackListener = null;

    public BackKeyHandler(ViewGroup container, View.OnClickListener onBackListener) {
        this.container = container;
        this.onBackListener = onBackListener;
    }

    /**
     * Returns null when the event is absent, is not the back key, or is not a release (a back
     * key-down gives null). Returns false on a release with no listener, and true after the
     * listener runs.
     */
    public Boolean onBackKey(KeyEvent event) {
        if (event == null) {
            return null;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (onBackListener != null) {
                    onBackListener.onClick(container);
                } else {
                    return false;
                }
                return true;
            }
        }
        return null;
    }
}
