/*
 * Receives the clicked row's view, its preference type and its position in the list.
 */
package callback;

import android.view.View;

import app.receipt.PreferenceItem;

/** Told when a row of the settings list is clicked. */
public interface PreferenceListener {
    void onPreferenceClicked(View view, PreferenceItem.PreferenceType type, int position);
}
